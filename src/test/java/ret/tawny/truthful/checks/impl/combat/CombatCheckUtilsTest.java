/*
 * Checks the look-vector convention and ray entry against a box 0.6 wide and 1.95 tall whose feet
 * stand at (0, 64, 3).
 */
package ret.tawny.truthful.checks.impl.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import ret.tawny.truthful.utils.hitbox.SimpleHitbox;

final class CombatCheckUtilsTest {

    /**
     * X spans -0.3 to 0.3 and Z spans 2.7 to 3.3, which is 0.3 either side of x 0 and z 3.
     */
    private static final SimpleHitbox BOX = new SimpleHitbox(-0.3, 64, 2.7, 0.3, 65.95, 3.3);

    @Test
    void lookVectorsAndRayEntryFollowMinecraft() {
        Vector west = CombatCheckUtils.direction(90, 0);
        assertEquals(-1.0, west.getX(), 1e-9);
        assertEquals(-1.0, CombatCheckUtils.direction(0, 90).getY(), 1e-9);

        Vector eye = new Vector(0, 65, 0);
        // Looking along +Z from z 0, the ray meets the near face z 2.7 at distance 2.7.
        assertEquals(2.7, CombatCheckUtils.rayEntryDistance(BOX, eye, CombatCheckUtils.direction(0, 0)), 1e-9);
        // The origin (0, 65, 3) lies inside the box, so entry is clamped to exactly 0.
        assertEquals(0.0, CombatCheckUtils.rayEntryDistance(BOX, new Vector(0, 65, 3), west));
        // Facing -X, the Z step is only cos(90°), tiny but non-zero, so the Z slab starts far
        // ahead and the ray misses.
        assertTrue(CombatCheckUtils.rayEntryDistance(BOX, eye, west) < 0, "looking away misses");
        assertTrue(CombatCheckUtils.rayEntryDistance(BOX, eye, CombatCheckUtils.direction(180, 0)) < 0, "box behind");
    }
}
