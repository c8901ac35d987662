/*
 * Scores each attack packet against the attacked entity's lag-compensated hitbox and flags players
 * whose aim is too perfect over many attacks. For every non-exempt attack it casts a ray from the
 * eye along yaw and pitch. It records whether the ray enters the box within 6 blocks, the angle to
 * the box centre and the entry distance, keeping the last 50 of each in a per-player
 * PrecisionState. Once 20 samples exist, the buffer rises when hit rate, mean centre angle and
 * that angle's spread all pass their limits together, and decays otherwise.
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
 * Advanced triggerbot detection using multi-sample statistical analysis.
 * <p>
 * Uses temporal lag compensation for accurate hitbox positioning.
 */
@CheckData(order = 'A', type = CheckType.TRIGGER)
public final class TriggerA extends Check {

    /**
     * Rolling window length: the three deques are trimmed to this many samples, so the statistics
     * describe only the most recent 50 counted attacks.
     */
    private static final int HISTORY_SIZE = 50;
    private static final int MIN_SAMPLES = 20;
    /**
     * At least 85% of recent attacks must have a ray that enters the hitbox; e.g. 43 hits out of
     * 50 gives 0.86 and passes.
     */
    private static final double INTERSECTION_RATE_THRESHOLD = 0.85;
    /**
     * The angle limits are written in degrees but stored in radians, because Vector.angle returns
     * radians.
     */
    private static final double MEAN_ANGLE_THRESHOLD = Math.toRadians(2);
    private static final double STDDEV_ANGLE_THRESHOLD = Math.toRadians(1.5);
    private static final double DISTANCE_RATIO_THRESHOLD = 0.05;

    private static final double MAX_REACH = 6.0;
    /**
     * Extra ticks added on top of the ping-derived delay when choosing which past hitbox to test.
     */
    private static final int BACKTRACK_TICKS = 2;

    /**
     * Per-player history kept across attacks through getCheckState. All three deques are appended
     * on every counted attack, so they always hold the same number of samples.
     */
    private static final class PrecisionState {
        final Deque<Boolean> intersections = new ArrayDeque<>(); // raycast intersection boolean
        final Deque<Double> centerAngles = new ArrayDeque<>(); // to bbox center
        final Deque<Double> entryDistances = new ArrayDeque<>(); // ray entry
        final CheckBuffer buffer = new CheckBuffer(12.0);
    }

    @Override
    public void handlePacketPlayerReceive(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.INTERACT_ENTITY) return;

        WrapperPlayClientInteractEntity interact = new WrapperPlayClientInteractEntity(event);
        // Only attacks count; other interactions with the same entity are ignored.
        if (interact.getAction() != WrapperPlayClientInteractEntity.InteractAction.ATTACK) return;

        Player player = (Player) event.getPlayer();
        PlayerData data = Truthful.getInstance().getDataManager().getPlayerData(player);
        if (data == null || data.isExempt()) return;

        // Exemptions
        if (data.isExempt(ExemptionType.ELYTRA_BOOST) || data.isInsideVehicle() || data.isTeleportTick()) return;

        // Fetched only after the exemption checks, so exempt attacks leave the history untouched.
        PrecisionState state = data.getCheckState(TriggerA.class, PrecisionState::new);

        // Eye position is the tracked coordinates plus the eye height for the current sneak and
        // swim state.
        Vector eyePos = new Vector(
                data.getX(),
                data.getY() + data.getEyeHeight(false, data.isSneaking(), data.isSwimming()),
                data.getZ()
        );
        Vector lookDir = CombatCheckUtils.direction(data.getYaw(), data.getPitch());

        // temporal lag compensation
        CompensationTracker tracker = Truthful.getInstance().getCompensationTracker();
        // Without a tracker, a tracked target or a hitbox, the attack is dropped and no sample is
        // recorded.
        if (tracker == null) return;

        CompensationTracker.CompensatedEntity compEntity = tracker.getEntityData(interact.getEntityId());
        if (compEntity == null) return;

        int currentTick = tracker.getCurrentTick();
        // Ping in milliseconds over 50 ms per tick, truncated, plus BACKTRACK_TICKS. For example,
        // 120 ms gives 2 + 2 = 4 ticks, which is passed to getHitboxAt.
        int tickDelay = (int) (data.getPing() / 50L) + BACKTRACK_TICKS;
        SimpleHitbox hitbox = compEntity.getHitboxAt(tickDelay, currentTick);
        if (hitbox == null) return;

        double entryDist = CombatCheckUtils.rayEntryDistance(hitbox, eyePos, lookDir);
        // A negative entry distance is treated as a miss, and so is an entry beyond MAX_REACH,
        // such as 6.4 blocks.
        boolean intersected = entryDist >= 0.0 && entryDist <= MAX_REACH;

        double centerDist = hitbox.distance(eyePos);
        Vector toCenter = new Vector(
                (hitbox.minX + hitbox.maxX) * 0.5 - eyePos.getX(),
                (hitbox.minY + hitbox.maxY) * 0.5 - eyePos.getY(),
                (hitbox.minZ + hitbox.maxZ) * 0.5 - eyePos.getZ()
        );
        // The angle is taken only when the hitbox distance is positive. A zero distance records 0,
        // which counts as perfectly centred aim.
        double centerAngle = centerDist > 0 ? lookDir.angle(toCenter) : 0.0;

        // Misses are recorded too, unlike in TriggerB, so the hit rate covers every counted
        // attack.
        state.intersections.addLast(intersected);
        if (state.intersections.size() > HISTORY_SIZE) {
            state.intersections.pollFirst();
        }

        state.centerAngles.addLast(centerAngle);
        if (state.centerAngles.size() > HISTORY_SIZE) {
            state.centerAngles.pollFirst();
        }

        state.entryDistances.addLast(entryDist);
        if (state.entryDistances.size() > HISTORY_SIZE) {
            state.entryDistances.pollFirst();
        }

        // Until 20 samples exist the buffer only decays slightly, so a new history cannot flag
        // from a handful of lucky hits.
        if (state.centerAngles.size() < MIN_SAMPLES) {
            state.buffer.decrease(data.getPlayer(), 0.02);
            return;
        }

        // stats
        int hitCount = 0;
        for (Boolean hit : state.intersections) {
            if (hit) hitCount++;
        }
        // The size is at least MIN_SAMPLES here, so the division cannot be by zero.
        double intersectionRate = (double) hitCount / state.intersections.size();

        double angleSum = 0.0;
        for (Double ang : state.centerAngles) {
            angleSum += ang;
        }
        double meanAngle = angleSum / state.centerAngles.size();

        double angleVariance = 0.0;
        for (Double ang : state.centerAngles) {
            double diff = ang - meanAngle;
            angleVariance += diff * diff;
        }
        angleVariance /= state.centerAngles.size();
        // Population standard deviation, divided by n rather than n - 1.
        double stddevAngle = Math.sqrt(angleVariance);

        double totalDist = 0.0;
        for (Double dist : state.entryDistances) {
            if (dist >= 0 && dist <= MAX_REACH) {
                totalDist += dist;
            }
        }
        // Only the hits counted in hitCount are summed. max(1, hitCount) avoids dividing by zero
        // when nothing intersected. The mean appears only in the flag message.
        double meanDist = totalDist / Math.max(1, hitCount);

        boolean highIntersection = intersectionRate >= INTERSECTION_RATE_THRESHOLD;
        boolean preciseAim = meanAngle <= MEAN_ANGLE_THRESHOLD;
        boolean consistentAim = stddevAngle <= STDDEV_ANGLE_THRESHOLD;

        // All three conditions must hold on the same attack. Failing any one of them, even with a
        // high hit rate, takes 0.1 off the buffer instead.
        if (highIntersection && preciseAim && consistentAim) {
            // Each passing attack adds 1.5 against an 8.0 flag line, so several passing attacks
            // are needed before a flag, while each failing one removes only 0.1.
            double buffer = state.buffer.increase(data.getPlayer(), 1.5);
            if (buffer > 8.0) {
                flag(data, String.format(
                        "TriggerA (PrecisionTrigger) intersect=%.0f%% angle=%.2f\u00b0\u00b1%.2f dist=%.2f",
                        intersectionRate * 100.0,
                        Math.toDegrees(meanAngle),
                        Math.toDegrees(stddevAngle),
                        meanDist
                ));
                // Called right after flagging with 4.0, half the 8.0 flag line.
                state.buffer.reset(data.getPlayer(), 4.0);
            }
        } else {
            state.buffer.decrease(data.getPlayer(), 0.1);
        }
    }
}
