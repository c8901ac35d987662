/*
 * Flags players whose hits keep landing in a thin band at the far end of their recent reach while
 * their aim stays fixed relative to the target's centre. Each non-exempt attack is raycast against
 * the target's lag-compensated hitbox. Only rays entering it within 6 blocks are kept, and each
 * adds its entry distance and centre angle to a per-player EdgeState holding the last 40. From 20
 * samples on, it measures the share of entries within 0.30 blocks of the largest one and the
 * spread of the centre angles. The buffer rises when both pass and decays otherwise.
 */
package ret.tawny.truthful.checks.impl.combat.trigger;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import ret.tawny.truthful.Truthful;
import ret.tawny.truthful.checks.api.Check;
import ret.tawny.truthful.checks.api.CheckBuffer;
import ret.tawny.truthful.checks.api.data.CheckData;
import ret.tawny.truthful.checks.api.data.CheckType;
import ret.tawny.truthful.checks.impl.combat.CombatCheckUtils;
import ret.tawny.truthful.compensation.CompensationTracker;
import ret.tawny.truthful.data.ExemptionType;
import ret.tawny.truthful.data.PlayerData;
import ret.tawny.truthful.utils.hitbox.SimpleHitbox;

/**
 * Detects triggerbot usage by identifying unnatural edge-of-reach precision.
 * <p>
 * Uses temporal lag compensation for accurate hitbox positioning.
 * <p>
 * {@link ret.tawny.truthful.compensation.CompensationTracker}
 */
@CheckData(order = 'B', type = CheckType.TRIGGER)
public final class TriggerB extends Check {

    private static final int HISTORY_SIZE = 40;
    private static final int MIN_SAMPLES = 20;
    /**
     * Share of recent entries that must fall inside the edge band; e.g. 17 of 20 gives 0.85 and
     * passes.
     */
    private static final double EDGE_CLUSTER_RATIO = 0.80;
    /**
     * Width of the band below the longest recent entry distance. With a longest entry of 3.40,
     * entries of 3.10 or more count as edge hits.
     */
    private static final double EDGE_BAND = 0.30;
    /**
     * Given in degrees, like TriggerA's limits, and compared in radians.
     */
    private static final double CONSISTENT_ANGLE_STDDEV = Math.toRadians(0.5);

    private static final double MAX_REACH = 6.0;
    /**
     * Same ping-to-tick backtrack as TriggerA: ping over 50 ms, truncated, plus these ticks.
     */
    private static final int BACKTRACK_TICKS = 2;

    /**
     * Both deques are appended on the same path, after the reach test, so they stay the same
     * length and hold only intersecting attacks.
     */
    private static final class EdgeState {
        final Deque<Double> entryDistances = new ArrayDeque<>();
        final Deque<Double> centerAngles = new ArrayDeque<>();
        final CheckBuffer buffer = new CheckBuffer(12.0);
    }

    @Override
    public void handlePacketPlayerReceive(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.INTERACT_ENTITY) return;

        WrapperPlayClientInteractEntity interact = new WrapperPlayClientInteractEntity(event);
        if (interact.getAction() != WrapperPlayClientInteractEntity.InteractAction.ATTACK) return;

        Player player = (Player) event.getPlayer();
        PlayerData data = Truthful.getInstance().getDataManager().getPlayerData(player);

        if (data == null || data.isExempt()) return;

        // Exemptions
        if (data.isInsideVehicle() || data.isTeleportTick() || data.isExempt(ExemptionType.VELOCITY)) return;

        CompensationTracker tracker = Truthful.getInstance().getCompensationTracker();
        if (tracker == null) return;

        CompensationTracker.CompensatedEntity target = tracker.getEntityData(interact.getEntityId());
        if (target == null) return;

        // Fetched only once the tracker and target are found, so attacks on untracked entities
        // leave the history untouched.
        EdgeState state = data.getCheckState(TriggerB.class, EdgeState::new);

        Vector eyePos = new Vector(
                data.getX(),
                data.getY() + data.getEyeHeight(false, data.isSneaking(), data.isSwimming()),
                data.getZ()
        );
        Vector lookDir = CombatCheckUtils.direction(data.getYaw(), data.getPitch());

        //Use backtracked position based on player's ping
        int currentTick = tracker.getCurrentTick();
        // For example, an 80 ms ping gives 80 / 50 = 1 after truncation, plus 2, so 3 ticks.
        int tickDelay = (int) (data.getPing() / 50L) + BACKTRACK_TICKS;
        SimpleHitbox hitbox = target.getHitboxAt(tickDelay, currentTick);
        if (hitbox == null) return;

        double entryDist = CombatCheckUtils.rayEntryDistance(hitbox, eyePos, lookDir);
        // Misses and entries past MAX_REACH end the handling here without touching the buffer, so
        // only real intersections feed the statistics.
        if (entryDist < 0.0 || entryDist > MAX_REACH) return;

        state.entryDistances.addLast(entryDist);
        if (state.entryDistances.size() > HISTORY_SIZE) {
            state.entryDistances.pollFirst();
        }

        Vector toCenter = new Vector(
                (hitbox.minX + hitbox.maxX) * 0.5 - eyePos.getX(),
                (hitbox.minY + hitbox.maxY) * 0.5 - eyePos.getY(),
                (hitbox.minZ + hitbox.maxZ) * 0.5 - eyePos.getZ()
        );
        // Radians, the same unit as CONSISTENT_ANGLE_STDDEV.
        double centerAngle = lookDir.angle(toCenter);
        state.centerAngles.addLast(centerAngle);
        if (state.centerAngles.size() > HISTORY_SIZE) {
            state.centerAngles.pollFirst();
        }

        // Below 20 intersecting samples the buffer only decays by 0.02.
        if (state.entryDistances.size() < MIN_SAMPLES) {
            state.buffer.decrease(data.getPlayer(), 0.02);
            return;
        }

        //Analyze edge clustering
        double maxDist = 0.0;
        // maxDist is always one of the stored entries, so at least that entry counts as an edge
        // hit and edgeRatio is above zero.
        for (Double dist : state.entryDistances) {
            if (dist > maxDist) {
                maxDist = dist;
            }
        }

        // Entries at or above this value count as edge hits; a history all within 0.30 blocks of
        // its maximum gives a ratio of 1.0.
        double minEdge = maxDist - EDGE_BAND;
        int edgeCount = 0;
        for (Double dist : state.entryDistances) {
            if (dist >= minEdge) {
                edgeCount++;
            }
        }
        double edgeRatio = (double) edgeCount / state.entryDistances.size();

        double angleSum = 0.0;
        for (Double ang : state.centerAngles) {
            angleSum += ang;
        }
        // The mean is needed only for the variance; it is neither tested nor reported.
        double meanAngle = angleSum / state.centerAngles.size();

        double angleVariance = 0.0;
        for (Double ang : state.centerAngles) {
            double diff = ang - meanAngle;
            angleVariance += diff * diff;
        }
        angleVariance /= state.centerAngles.size();
        // Population standard deviation, as in TriggerA.
        double stddevAngle = Math.sqrt(angleVariance);

        // Edge hits count only when the aim also holds still on the box, as a bot's does.
        boolean edgeClustered = edgeRatio >= EDGE_CLUSTER_RATIO && stddevAngle <= CONSISTENT_ANGLE_STDDEV;

        if (edgeClustered) {
            double buffer = state.buffer.increase(data.getPlayer(), 1.5);
            // Same 1.5 step, 8.0 flag line and 4.0 reset as TriggerA.
            if (buffer > 8.0) {
                // stddevAngle is printed in radians, whereas TriggerA converts its angles to
                // degrees for its message.
                flag(data, String.format(
                        "TriggerB (EdgeReach) edge=%.0f%% max=%.2f stddevAngle=%.2f",
                        edgeRatio * 100.0, maxDist, stddevAngle
                ));
                state.buffer.reset(data.getPlayer(), 4.0);
            }
        } else {
            state.buffer.decrease(data.getPlayer(), 0.1);
        }
    }
}
