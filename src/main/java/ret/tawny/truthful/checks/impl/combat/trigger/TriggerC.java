/*
 * Flags attack timing that is too regular or too closely tied to multiples of 500 ms. Each
 * non-exempt attack's wall-clock time is compared with the previous one, and gaps between 10 ms
 * and 3 s are kept in a per-player RhythmState holding up to 40 of them. Once 20 gaps exist,
 * analyzeRhythm gets the outlier share and gap CV from MathHelper, along with the share of gaps
 * near a 500 ms multiple. It raises the buffer for the first pattern that matches and lets it
 * decay when neither does.
 */
package ret.tawny.truthful.checks.impl.combat.trigger;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bukkit.entity.Player;

import ret.tawny.truthful.Truthful;
import ret.tawny.truthful.checks.api.Check;
import ret.tawny.truthful.checks.api.CheckBuffer;
import ret.tawny.truthful.checks.api.data.CheckData;
import ret.tawny.truthful.checks.api.data.CheckType;
import ret.tawny.truthful.data.ExemptionType;
import ret.tawny.truthful.data.PlayerData;
import ret.tawny.truthful.utils.math.MathHelper;

/**
 * Detects triggerbot usage through attack timing analysis.
 * <p>
 * Analyzes attack intervals to detect inhuman timing patterns:
 * <p>
 * Humans have natural variance while macros have lower variance which should appear mechanical
 */
@CheckData(order = 'C', type = CheckType.TRIGGER)
public final class TriggerC extends Check {

    /**
     * Gaps longer than this are not recorded, so a pause in fighting does not enter the
     * statistics.
     */
    private static final int WINDOW_MS = 3000;
    private static final int MIN_INTERVALS = 20;
    private static final double GAP_CV_UNIFORM_THRESHOLD = 0.35;
    private static final double MAX_OUTLIER_RATIO = 0.05;
    /**
     * A gap counts as cooldown-synced when its remainder modulo 500 ms lies within 5 ms of either
     * end.
     */
    private static final int COOLDOWN_TOLERANCE_MS = 5;
    private static final int BASE_COOLDOWN_MS = 500;
    private static final double EXACT_COOLDOWN_RATIO_THRESHOLD = 0.60;
    private static final double BUFFER_THRESHOLD = 8.0;
    /**
     * Per-attack decay when neither pattern matches; below MIN_INTERVALS a smaller 0.015 is used
     * instead.
     */
    private static final double DECAY_RATE = 0.03;

    /**
     * previousAttackTime starts at 0, meaning no earlier attack has been seen yet.
     */
    private static final class RhythmState {
        final Deque<Long> attackTimes = new ArrayDeque<>();
        final Deque<Long> intervals = new ArrayDeque<>();
        long previousAttackTime = 0L;
        final CheckBuffer buffer = new CheckBuffer(10.0);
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
        if (data.isExempt(ExemptionType.ELYTRA_BOOST) || data.isInsideVehicle() || data.isTeleportTick()) {
            return;
        }

        RhythmState state = data.getCheckState(TriggerC.class, RhythmState::new);
        // Wall-clock time at which the packet is handled, so network jitter shows up in the
        // intervals.
        long now = System.currentTimeMillis();

        state.attackTimes.addLast(now);
        state.attackTimes.removeIf(ts -> now - ts > WINDOW_MS);

        // The first attack only sets previousAttackTime and yields no interval.
        if (state.previousAttackTime > 0L) {
            long interval = now - state.previousAttackTime;
            // Gaps under 10 ms or over 3000 ms are skipped. previousAttackTime is still advanced
            // below, so the next gap is measured from this attack.
            if (interval >= 10L && interval <= WINDOW_MS) {
                state.intervals.addLast(interval);
                // Keeps the newest 40 intervals; this literal is separate from MIN_INTERVALS.
                if (state.intervals.size() > 40) {
                    state.intervals.pollFirst();
                }
            }
        }
        state.previousAttackTime = now;

        // Until 20 intervals exist the buffer only decays by 0.015.
        if (state.intervals.size() < MIN_INTERVALS) {
            state.buffer.decrease(data.getPlayer(), 0.015);
            return;
        }

        analyzeRhythm(data, state);
    }

    private void analyzeRhythm(PlayerData data, RhythmState state) {
        // Copied into a list for MathHelper. It holds 20 to 40 entries here, so the divisions by
        // its size cannot be by zero.
        List<Long> intervals = new ArrayList<>(state.intervals);

        int outlierCount = MathHelper.countOutliers(intervals);
        double outlierRatio = (double) outlierCount / intervals.size();

        double gapCv = MathHelper.getGapCv(intervals);

        double meanInterval = 0.0;
        for (Long interval : intervals) {
            meanInterval += interval;
        }
        // The mean is used only in the flag messages.
        meanInterval /= intervals.size();

        // checks:
        // extremely low gapCv + few outliers = automated timing
        boolean uniformTiming = gapCv < GAP_CV_UNIFORM_THRESHOLD && outlierRatio <= MAX_OUTLIER_RATIO;

        //exact cooldown syncing
        int cooldownHits = 0;
        for (Long interval : intervals) {
            // For example, 1003 ms leaves 3 and 497 ms leaves 497, and both fall within 5 ms of a
            // 500 ms boundary. A gap of 748 ms leaves 248 and does not count.
            long mod = interval % BASE_COOLDOWN_MS;
            if (mod <= COOLDOWN_TOLERANCE_MS || mod >= BASE_COOLDOWN_MS - COOLDOWN_TOLERANCE_MS) {
                cooldownHits++;
            }
        }
        // At least 60% of the intervals, e.g. 24 of 40.
        boolean cooldownSync = (double) cooldownHits / intervals.size() >= EXACT_COOLDOWN_RATIO_THRESHOLD;

        // Uniform timing is tested first, so when both patterns hold only this branch runs, with
        // its larger 2.5 step.
        if (uniformTiming) {
            double buffer = state.buffer.increase(data.getPlayer(), 2.5);
            // With a 2.5 step, four matching attacks raise a buffer from zero past 8.0. The
            // cooldown branch's 2.0 step needs five, since four steps only reach 8.0.
            if (buffer > BUFFER_THRESHOLD) {
                flag(data, String.format(
                        "TriggerC (UniformTiming) gapCv=%.2f outliers=%.0f%% mean=%.0fms",
                        gapCv,
                        outlierRatio * 100,
                        meanInterval
                ));
                // Called right after flagging with 3.0, below the 8.0 flag line.
                state.buffer.reset(data.getPlayer(), 3.0);
            }
        } else if (cooldownSync) {
            double buffer = state.buffer.increase(data.getPlayer(), 2.0);
            if (buffer > BUFFER_THRESHOLD) {
                flag(data, String.format(
                        "TriggerC (CooldownSync) sync=%.0f%% mean=%.0fms",
                        (double) cooldownHits / intervals.size() * 100,
                        meanInterval
                ));
                state.buffer.reset(data.getPlayer(), 3.0);
            }
        } else {
            state.buffer.decrease(data.getPlayer(), DECAY_RATE);
        }
    }
}
