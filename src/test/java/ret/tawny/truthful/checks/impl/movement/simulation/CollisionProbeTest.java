/*
 * Checks the simulation's collision lookups against stone placed through typed server commands:
 * the horizontal probe near a placed block, from the centre of the block beside it and in open
 * air, then the solid check at negative x.
 */
package ret.tawny.truthful.checks.impl.movement.simulation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ret.tawny.truthful.PluginTest;
import ret.tawny.truthful.data.PlayerData;

final class CollisionProbeTest extends PluginTest {

    @Test
    void probeFindsPlacedBlocksInThePlayersWorld() throws InterruptedException {
        run("join alice 0.7 64 0.5", "place alice 1 64 0 1 63 0");
        PlayerData data = data("alice");
        assertTrue(SimulationPhysics.isNearHorizontalCollision(data), "the probe at x 1.06 is in block 1");

        run("move alice 0.5 64 0.5 0 0");
        assertFalse(SimulationPhysics.isNearHorizontalCollision(data), "the 0.36 radius stays in block 0");
        run("move alice 10.5 64 10.5 0 0");
        assertFalse(SimulationPhysics.isNearHorizontalCollision(data), "open air");
    }

    @Test
    void negativeCoordinatesFloorToTheBlockBelow() throws InterruptedException {
        run("join alice 0 64 0", "place alice -1 64 0 -1 63 0", "place alice 0 70 0 0 69 0");
        PlayerData data = data("alice");
        // Flooring puts x -0.5 in block -1, where stone sits; truncation would give 0, and the
        // stone at 0 70 0 must not show at y 70.
        assertTrue(SimulationPhysics.hasSolid(data, -0.5, 64, 0.5));
        assertFalse(SimulationPhysics.hasSolid(data, -0.5, 70, 0.5));
    }
}
