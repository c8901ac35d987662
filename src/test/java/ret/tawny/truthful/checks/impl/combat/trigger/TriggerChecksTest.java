/*
 * Drives the three trigger checks end to end: a player near mob 100 attacks it 30 times, and the
 * tests inspect the warnings PluginTest collected. Steady attacks with fixed aim and distance must
 * flag all three checks, and varied ones none. Each exemption must silence only its own checks,
 * and an unknown target none.
 */
package ret.tawny.truthful.checks.impl.combat.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ret.tawny.truthful.PluginTest;

final class TriggerChecksTest extends PluginTest {

    private static final int ATTACKS = 30;
    /** Pitch from an eye 1.62 above the mob's feet level down to its centre, 0.975 up. */
    private static final double EYE_DROP = 1.62 - 0.975;

    /** Mob 100 stands 3 blocks ahead; the player's look meets its centre. */
    private void face(String player) throws InterruptedException {
        // Pitch 12 is close to atan2(0.645, 3), about 12.1, so from 3 blocks away the look meets
        // the mob's centre.
        run("join " + player + " 0 64 0", "move " + player + " 0 64 0 0 12");
    }

    private void steadyRun(String player, boolean timed) throws InterruptedException {
        for (int i = 0; i < ATTACKS; i++) {
            run("attack " + player + " 100");
            if (timed) {
                // The gaps between attacks take only two values, 100 and 120.
                run("wait " + (i % 2 == 0 ? 100 : 120));
            }
        }
    }

    @Test
    void steadyAttacksFlagAimReachAndRhythm() throws InterruptedException {
        run("spawn 100 0 64 3", "tick 5");
        face("alice");
        steadyRun("alice", true);

        assertTrue(flags("alice", "TriggerA") > 0, warnings::toString);
        assertTrue(flags("alice", "TriggerB") > 0, warnings::toString);
        assertTrue(flags("alice", "TriggerC") > 0, warnings::toString);
    }

    @Test
    void variedAttacksAreNotFlagged() throws InterruptedException {
        int[] waits = {60, 400, 90, 250, 700, 120};
        run("spawn 100 0 64 3", "tick 5", "join alice 0 64 0", "join bob 0 64 0");
        for (int i = 0; i < ATTACKS; i++) {
            // Distance runs from 1.5 to 3.5 in steps of 0.2. For example, i = 1 gives 2.9, which
            // places Alice at z 0.1.
            double distance = 1.5 + (i * 7 % 11) * 0.2;
            // Precedence makes this 5 + (i * 3 % 11): between 5 and 15 degrees off, with the sign
            // alternating. For example, i = 1 gives -8.
            double offAngle = (5 + i * 3 % 11) * (i % 2 == 0 ? 1 : -1);
            double pitch = Math.toDegrees(Math.atan2(EYE_DROP, distance)) + offAngle;
            run("move alice 0 64 " + (3 - distance) + " 0 " + pitch, "attack alice 100");
            // Bob stays put while his aim wanders over the mob, so all his hits lie at the edge.
            run("move bob 0 64 0 " + (i * 5 % 13 - 6) + " " + (i * 7 % 25 - 3), "attack bob 100");
            run("wait " + waits[i % waits.length]);
        }

        assertEquals(List.of(), warnings);
    }

    @Test
    void exemptionsSilenceTheirChecks() throws InterruptedException {
        run("spawn 100 0 64 3", "tick 5");
        face("bob");
        run("perm bob truthful.bypass");
        steadyRun("bob", false);
        face("carol");
        run("boost carol");
        steadyRun("carol", false);
        face("dave");
        run("teleport dave 0 64 0");
        steadyRun("dave", false);
        face("erin");
        run("velocity erin");
        steadyRun("erin", false);

        // The bypass permission and the teleport each leave no warning at all for their player.
        assertTrue(warnings.stream().noneMatch(line -> line.startsWith("bob") || line.startsWith("dave")), warnings::toString);
        assertEquals(0, flags("carol", "TriggerA"));
        assertTrue(flags("carol", "TriggerB") > 0, "an elytra boost leaves TriggerB on");
        assertEquals(0, flags("erin", "TriggerB"));
        assertTrue(flags("erin", "TriggerA") > 0, "velocity leaves TriggerA on");

        // Twenty ticks matches EXEMPTION_TICKS, the count that PlayerData.tick brings to 0 before
        // removing the exemption.
        run("tick 20");
        steadyRun("erin", false);
        assertTrue(flags("erin", "TriggerB") > 0, "the velocity exemption runs out");
    }

    @Test
    void attacksOnAnUnknownEntityAreIgnored() throws InterruptedException {
        run("spawn 100 0 64 3", "tick 5");
        face("alice");
        for (int i = 0; i < ATTACKS; i++) {
            // Only entity 100 was spawned, so any attack aimed at id 999 must produce no warning.
            run("attack alice 999");
        }

        assertEquals(List.of(), warnings);
    }
}
