/*
 * Answers block-property questions for the movement simulation, taking solidity directly from
 * Bukkit's Material.isSolid.
 */
package ret.tawny.truthful.utils.world;

import org.bukkit.Material;

/** Physical properties of block states, as the movement simulation needs them. */
public final class BlockPropertyRegistry {

    private BlockPropertyRegistry() {}

    /** Whether a player collides with the block: true for solid blocks, false for air. */
    public static boolean isSolid(Material state) {
        return state.isSolid();
    }
}
