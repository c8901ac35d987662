/*
 * Drives block placements through typed server commands and checks how the scaffold tracker
 * classes them, when bridging times out, and that quitting leaves no placements behind.
 */
package ret.tawny.truthful.checks.impl.world.scaffold;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import ret.tawny.truthful.PluginTest;
import ret.tawny.truthful.checks.impl.world.scaffold.ScaffoldState.BridgeState;

final class ScaffoldTrackingTest extends PluginTest {

    /** Places stone at each x z in turn, y rising by {@code rise}, each against the one before. */
    private BridgeState build(String player, int rise, int... xz) throws InterruptedException {
        run("join " + player + " 0.5 65 0.5");
        // Only pairs after the first get stone; the first is the block the first placement goes
        // against, at y 64. With rise 1, pair two goes at 65 against 64, pair three at 66 against
        // 65.
        for (int i = 2; i < xz.length; i += 2) {
            int y = 64 + i / 2 * rise;
            run("move " + player + " " + (xz[i - 2] + 0.5) + " " + (y + 1) + " " + (xz[i - 1] + 0.5) + " 0 80",
                    "place " + player + " " + xz[i] + " " + y + " " + xz[i + 1]
                            + " " + xz[i - 2] + " " + (y - rise) + " " + xz[i - 1],
                    "tick");
        }
        return state(player).getBridgeState();
    }

    private ScaffoldState state(String player) {
        return ScaffoldManager.getInstance().get(server.getPlayer(player));
    }

    @Test
    void bridgingIsTrackedTimedOutAndDroppedOnQuit() throws InterruptedException {
        assertEquals(BridgeState.BRIDGING_HORIZONTALLY, build("alice", 0, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8));
        assertEquals(0, state("alice").getPerfectPitchStreak(), "each face was 76.7 degrees down");

        // build ran one tick after the last placement, so bridging must hold 15 ticks after it and
        // end on the 16th.
        run("tick 14");
        assertEquals(BridgeState.BRIDGING_HORIZONTALLY, state("alice").getBridgeState());
        run("tick");
        assertEquals(BridgeState.NOT_BRIDGING, state("alice").getBridgeState());

        UUID alice = server.getPlayer("alice").getUniqueId();
        run("quit alice");
        // The eight placements made before the quit must not show under the same UUID.
        assertEquals(0, ScaffoldManager.getInstance().get(alice).getTotalPlacements());
    }

    @Test
    void placementPatternsAreClassified() throws InterruptedException {
        // Three stones in a line, six stepping x then z in turn, and five climbing one block each.
        assertEquals(BridgeState.NOT_BRIDGING, build("bob", 0, 0, 0, 0, 1, 0, 2, 0, 3));
        assertEquals(BridgeState.BRIDGING_DIAGONALLY, build("carol", 0, 0, 0, 1, 0, 1, 1, 2, 1, 2, 2, 3, 2, 3, 3));
        assertEquals(BridgeState.NOT_BRIDGING, build("dave", 1, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5));
    }
}
