/*
 * Looks up block types around a player by asking the player's current world on each call. It
 * follows the player across worlds and keeps no blocks itself.
 */
package ret.tawny.truthful.utils.world;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** The blocks around one player, read from the world the player is in now. */
public final class WorldCache {

    private final Player player;

    public WorldCache(Player player) {
        this.player = player;
    }

    /** The state of the block at the block coordinates. */
    public Material getBlockState(int x, int y, int z) {
        return player.getWorld().getBlockAt(x, y, z).getType();
    }
}
