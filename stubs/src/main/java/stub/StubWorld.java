// Stand-in for a server's world (stubs/): blocks by position (air where none was set), chunks,
// dropped items, and the particles and sounds played, recorded since nothing renders them.
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps block types and container states in maps keyed by position text, with every chunk loaded
 * unless unloaded here; a type change drops the old state and rebuilds chest pairs.
 */
public class StubWorld implements World {
    private static final BlockFace[] SIDES = {BlockFace.WEST, BlockFace.EAST, BlockFace.NORTH, BlockFace.SOUTH};

    private final String name;
    private final Map<String, Material> types = new HashMap<>();
    private final Map<String, StubState> states = new HashMap<>();
    private final Set<String> unloadedChunks = new HashSet<>();
    public final List<Item> drops = new ArrayList<>();
    /**
     * Particle and sound calls only append text here, where Bukkit would send them to nearby
     * players.
     */
    public final List<String> effects = new ArrayList<>();

    public StubWorld(String name) {
        this.name = name;
    }

    private static String key(int x, int y, int z) {
        return x + "," + y + "," + z;
    }

    @Override public String getName() { return name; }

    /** Reading a block loads its chunk, as on a server. */
    @Override
    public StubBlock getBlockAt(int x, int y, int z) {
        unloadedChunks.remove((x >> 4) + "," + (z >> 4));
        return new StubBlock(this, x, y, z);
    }

    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return !unloadedChunks.contains(chunkX + "," + chunkZ);
    }

    public void unloadChunk(int chunkX, int chunkZ) {
        unloadedChunks.add(chunkX + "," + chunkZ);
    }

    Material typeAt(int x, int y, int z) {
        Material type = types.get(key(x, y, z));
        return type == null ? Material.AIR : type;
    }

    BlockState stateAt(StubBlock block) {
        StubState state = states.get(key(block.getX(), block.getY(), block.getZ()));
        return state != null ? state : new StubState(block);
    }

    /** A new chest joins a single chest of its kind beside it along x or z. */
    void setType(int x, int y, int z, Material type) {
        String k = key(x, y, z);
        if (typeAt(x, y, z) == type) return;
        StubState old = states.remove(k);
        if (old instanceof StubState.ChestState && ((StubState.ChestState) old).partner != null) {
            ((StubState.ChestState) old).partner.partner = null;
        }
        if (type == Material.AIR) types.remove(k);
        else types.put(k, type);

        StubBlock block = new StubBlock(this, x, y, z);
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            StubState.ChestState chest = new StubState.ChestState(block);
            states.put(k, chest);
            // Pairs with the first unpaired chest of the same type in this side order, ignoring
            // facing, which the game requires to match.
            for (BlockFace side : SIDES) {
                StubState n = states.get(key(x + side.getModX(), y, z + side.getModZ()));
                if (n instanceof StubState.ChestState && n.getType() == type && ((StubState.ChestState) n).partner == null) {
                    chest.partner = (StubState.ChestState) n;
                    chest.partner.partner = chest;
                    break;
                }
            }
        } else if (type == Material.HOPPER) {
            states.put(k, new StubState.ContainerState(block, 5));
        } else if (type == Material.BARREL) {
            states.put(k, new StubState.ContainerState(block, 27));
        }
    }

    @Override
    public Item dropItemNaturally(final Location location, final ItemStack stack) {
        final UUID id = UUID.randomUUID();
        // The item stays at the exact location given, unlike Bukkit, which adds a random offset.
        Item item = new Item() {
            @Override public ItemStack getItemStack() { return stack; }
            @Override public UUID getUniqueId() { return id; }
            @Override public Location getLocation() { return location.clone(); }
            @Override public World getWorld() { return StubWorld.this; }
        };
        drops.add(item);
        return item;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
        effects.add(particle + " x" + count + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        effects.add(sound + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }
}
