// Stand-in for a Bukkit server (stubs/): worlds, players, event dispatch, the tick-driven scheduler,
// recipes, commands, and plug-ins loaded from their plugin.yml. No game logic beyond that.
package stub;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StubServer implements Server, PluginManager, BukkitScheduler {
    private static final Logger LOG = Logger.getLogger("Server");

    private final Map<String, StubWorld> worlds = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, JavaPlugin> commandOwners = new HashMap<>();
    private long currentTick;
    private int nextTaskId = 1;

    /** Becomes the server that Bukkit hands its calls to. */
    public StubServer() {
        Bukkit.setServer(this);
    }

    public StubWorld addWorld(String name) {
        StubWorld world = new StubWorld(name);
        worlds.put(name, world);
        return world;
    }

    public StubPlayer addPlayer(String name, Location location) {
        return new StubPlayer(this, name, location);
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public StubWorld getWorld(String name) { return worlds.get(name); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StubInventory(size, owner, title);
    }

    // ===== plug-ins and commands =====

    /** Reads plugin.yml from the loader, creates the main class and enables it; data in folder/name. */
    public JavaPlugin loadPlugin(ClassLoader loader, File folder) throws Exception {
        YamlConfiguration description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = description.getString("name");
        JavaPlugin plugin = Class.forName(description.getString("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, name));
        ConfigurationSection cmds = description.getConfigurationSection("commands");
        if (cmds != null) {
            for (String cmd : cmds.getKeys(false)) {
                // Only each command's usage is read; aliases and permission from plugin.yml are
                // not, while a real server registers the aliases and checks the permission before
                // calling onCommand.
                commands.put(cmd, new Command(cmd, cmds.getString(cmd + ".usage", "/" + cmd)));
                commandOwners.put(cmd, plugin);
            }
        }
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables the plug-in, then drops its listeners and tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        handlers.removeIf(h -> h.plugin == plugin);
        for (Task t : tasks) if (t.plugin == plugin) t.cancel();
    }

    /** A command line as a player types it, without the slash. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (!commandOwners.get(command.getName()).onCommand(sender, command, parts[0], args)) {
            sender.sendMessage(command.getUsage().replace("<command>", parts[0]));
        }
        return true;
    }

    // ===== events =====

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler info;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.info = method.getAnnotation(EventHandler.class);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public handler methods are found here, while a real server also registers a
        // listener's non-public event handlers.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m));
            }
        }
        // Stable, so handlers of one priority keep their registration order.
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                LOG.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ===== scheduler =====

    private final class Task implements BukkitTask {
        final int id = nextTaskId++;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override public void cancel() { cancelled = true; }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(new Task(plugin, task, 0, 0));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(new Task(plugin, task, delay, Math.max(1, period)));
    }

    private Task schedule(Task task) {
        // A real server throws IllegalPluginAccessException here rather than
        // IllegalStateException.
        if (!task.plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        tasks.add(task);
        return task;
    }

    /** Lets the ticks pass, running each task when due. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.cancelled || t.nextRun > currentTick) continue;
                if (t.period > 0) t.nextRun += t.period;
                else t.cancelled = true;
                try {
                    // Only RuntimeException is caught here, so an Error from a task escapes tick,
                    // while a real scheduler logs any Throwable a task throws.
                    t.runnable.run();
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "Task " + t.id + " of " + t.plugin.getName() + " failed", e);
                }
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }

    // ===== recipes =====

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Only shapeless recipes are accepted here; any other Recipe fails this cast with
        // ClassCastException, while a real server also takes shaped, furnace and other recipe
        // kinds.
        NamespacedKey key = ((ShapelessRecipe) recipe).getKey();
        if (recipes.containsKey(key)) return false;
        recipes.put(key, recipe);
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Map<NamespacedKey, Recipe> getRecipes() {
        return Collections.unmodifiableMap(recipes);
    }

    /** The result of the shapeless recipe made of exactly these ingredients, or null. */
    public ItemStack craft(Material... ingredients) {
        List<Material> wanted = new ArrayList<>(Arrays.asList(ingredients));
        Collections.sort(wanted);
        for (Recipe r : recipes.values()) {
            List<Material> have = new ArrayList<>();
            for (ItemStack i : ((ShapelessRecipe) r).getIngredientList()) have.add(i.getType());
            Collections.sort(have);
            if (have.equals(wanted)) return r.getResult();
        }
        return null;
    }
}
