// Stands in for a Bukkit server's console (stubs/): loads a plug-in jar as a server does and lets one
// player act through typed lines. No game beyond what the stand-in API holds.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConsoleHost {
    private static final String USAGE = "lines: /lager ... | block X Y Z MATERIAL | put X Y Z MATERIAL N | hand MATERIAL [N]"
            + " | craft MATERIAL ... | look X Y Z | place X Y Z | break X Y Z | use X Y Z | click SLOT [shift]"
            + " | tick [N] | show X Y Z | view";

    private final StubServer server = new StubServer();
    private final StubWorld world = server.addWorld("world");
    private final StubPlayer player = server.addPlayer("Steve", new Location(world, 0, 64, 0));

    private ConsoleHost() {}

    /** Arguments: the plug-in jar, then the server folder (run by default). */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: ConsoleHost <plugin.jar> [folder]");
            return;
        }
        new ConsoleHost().run(new File(args[0]), new File(args.length > 1 ? args[1] : "run"));
    }

    private void run(File jar, File folder) throws Exception {
        player.setOp(true);
        player.onMessage = m -> System.out.println("[chat] " + strip(m));
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleHost.class.getClassLoader());
        JavaPlugin plugin = server.loadPlugin(loader, folder);
        System.out.println(plugin.getName() + " enabled; player " + player.getName() + " in world " + world.getName() + ". " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            int drops = world.drops.size();
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                System.out.println("? " + USAGE);
            }
            while (drops < world.drops.size()) System.out.println("dropped " + strip(world.drops.get(drops++).getItemStack().toString()));
        }
        server.disablePlugin(plugin);
        System.out.println(plugin.getName() + " disabled");
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            server.dispatchCommand(player, line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "block":
                block(a, 1).setType(material(a[4]));
                break;
            case "put":
                Inventory target = inventory(block(a, 1));
                for (ItemStack rest : target.addItem(new ItemStack(material(a[4]), Integer.parseInt(a[5]))).values()) {
                    System.out.println("no room for " + rest);
                }
                break;
            case "hand":
                player.getInventory().setItemInMainHand(new ItemStack(material(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1));
                break;
            case "craft":
                Material[] ingredients = new Material[a.length - 1];
                for (int i = 1; i < a.length; i++) ingredients[i - 1] = material(a[i]);
                ItemStack result = server.craft(ingredients);
                if (result == null) {
                    System.out.println("no recipe for these ingredients");
                } else {
                    player.getInventory().setItemInMainHand(result);
                    System.out.println("crafted " + strip(result.toString()));
                }
                break;
            case "look":
                player.lookAt(block(a, 1));
                break;
            case "place":
                place(block(a, 1));
                break;
            case "break":
                breakBlock(block(a, 1));
                break;
            case "use":
                Block used = block(a, 1);
                PlayerInteractEvent interact = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, used);
                server.callEvent(interact);
                if (!interact.isCancelled() && used.getState() instanceof InventoryHolder) {
                    player.openInventory(((InventoryHolder) used.getState()).getInventory());
                }
                server.tick(1);
                break;
            case "click":
                player.click(Integer.parseInt(a[1]), a.length > 2 && a[2].equals("shift"));
                // Menus open the next screen on the next tick.
                server.tick(1);
                break;
            case "tick":
                // Time only moves on this line and after use and click, whereas a running server
                // ticks by itself about twenty times a second.
                server.tick(a.length > 1 ? Integer.parseInt(a[1]) : 20);
                break;
            case "show":
                print(inventory(block(a, 1)), 0);
                break;
            case "view":
                StubView view = player.getOpenInventory();
                if (view == null) {
                    System.out.println("no open view");
                    break;
                }
                System.out.println("view: " + strip(view.getTitle()) + (view.getCursor() != null ? ", cursor " + strip(view.getCursor().toString()) : ""));
                print(view.getTopInventory(), 0);
                print(view.getBottomInventory(), view.getTopInventory().getSize());
                break;
            default:
                throw new IllegalArgumentException(line);
        }
    }

    private void place(Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        // Only air can take a placed block here, while a real server also places into replaceable
        // blocks such as tall grass or water.
        if (block.getType() != Material.AIR || !hand.getType().isBlock()) {
            System.out.println("nothing placed: the block is taken or the hand holds no block");
            return;
        }
        block.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand, player);
        server.callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
            System.out.println("placement cancelled");
        } else {
            hand.setAmount(hand.getAmount() - 1);
            player.getInventory().setItemInMainHand(hand);
        }
    }

    private void breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.callEvent(event);
        if (event.isCancelled()) {
            System.out.println("breaking cancelled");
            return;
        }
        BlockState state = block.getState();
        if (event.isDropItems()) {
            // The drop is always one item of the block's own type, whereas a real server picks
            // drops from the block's loot table and the tool used.
            if (block.getType().isItem()) world.dropItemNaturally(block.getLocation(), new ItemStack(block.getType()));
            Inventory contents = state instanceof Chest ? ((Chest) state).getBlockInventory()
                    : state instanceof InventoryHolder ? ((InventoryHolder) state).getInventory() : null;
            if (contents != null) {
                for (ItemStack item : contents.getContents()) if (item != null) world.dropItemNaturally(block.getLocation(), item);
            }
        }
        block.setType(Material.AIR);
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException(name);
        return m;
    }

    private static Inventory inventory(Block block) {
        if (!(block.getState() instanceof InventoryHolder)) throw new IllegalArgumentException("no container");
        return ((InventoryHolder) block.getState()).getInventory();
    }

    private static void print(Inventory inventory, int firstRawSlot) {
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) System.out.println("  " + (firstRawSlot + i) + ": " + strip(contents[i].toString()));
        }
    }

    private static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}
