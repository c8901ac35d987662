package ret.tawny.truthful.checks.impl.world.scaffold;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Per-player scaffold tracking state. One instance per player, stored in ScaffoldManager.
 *
 *   recordPlacement()   ← records timing, position and rotation of each placement
 *   updateBridgeState() ← classifies the recent placement pattern
 *   tick()              ← resets window state when no recent placements
 *
 * Raw counters only.
 */
public final class ScaffoldState {

    // ── Rolling windows ──────────────────────────────────────────────────────
    private static final int TICK_HISTORY = 30;
    private static final int PLACEMENT_HISTORY = 20;

    // ── Bridge state tracking ────────────────────────────────────────────────
    private BridgeState bridgeState = BridgeState.NOT_BRIDGING;
    @SuppressWarnings("unused") private int consecutiveDirectional = 0;
    private int bridgeStateTickCount = 0;

    // ── Timing ───────────────────────────────────────────────────────────────
    private int lastPlacementTick = -1;
    private final Deque<Integer> tickDelays = new ArrayDeque<>(TICK_HISTORY); // ticks between consecutive placements

    // ── Spatial fingerprint tracking ─────────────────────────────────────────
    private final Deque<int[]> recentPlacements = new ArrayDeque<>(PLACEMENT_HISTORY);

    // ── Rotation tracking ────────────────────────────────────────────────────
    private float lastYaw = Float.NaN;
    private float lastPitch = Float.NaN;
    private int perfectYawStreak = 0;
    private int perfectPitchStreak = 0;
    private int yawSnapCount = 0;

    // ── Aggregate counters ───────────────────────────────────────────────────
    private int totalPlacements = 0;
    private int consecutiveSameXZ = 0;
    private int consecutiveDiagonal = 0;
    private int consecutiveBelowY = 0;
    private int consecutiveAboveY = 0;
    private double maxExpandDistance = 0.0;
    private int ticksSinceLastPlacement = 0;

    // ── Bridge state enum ────────────────────────────────────────────────────
    public enum BridgeState {
        NOT_BRIDGING,
        BRIDGING_HORIZONTALLY,
        BRIDGING_DIAGONALLY,
        TOWERING
    }

    // ── Constants ────────────────────────────────────────────────────────────
    private static final int MIN_PLACEMENTS_FOR_BRIDGE = 5;
    private static final int MIN_CONSECUTIVE_DIRECTIONAL = 4;

    // Ticks of inactivity before resetting bridge state
    private static final int BRIDGE_STATE_TIMEOUT = 15;

    // ─────────────────────────────────────────────────────────────────────────
    // Core recording methods
    // ─────────────────────────────────────────────────────────────────────────

    /** Record a block placement. */
    public void recordPlacement(int currentTick, float yaw, float pitch,
                                 ScaffoldSupport.PlacementContext ctx) {
        // Resets the idle counter that tick() uses to time out bridge state.
        totalPlacements++;
        ticksSinceLastPlacement = 0;

        // ── Timing ────────────────────────────────────────────────────────
        if (lastPlacementTick >= 0) {
            int delay = currentTick - lastPlacementTick;
            // Delays of 0 (same tick) or 40 or more ticks are dropped. lastPlacementTick still
            // advances, so the next delay is measured from this placement.
            if (delay > 0 && delay < 40) {
                tickDelays.addLast(delay);
                // Keeps only the newest TICK_HISTORY (30) delays.
                if (tickDelays.size() > TICK_HISTORY) tickDelays.removeFirst();
            }
        }
        lastPlacementTick = currentTick;

        // ── Spatial fingerprint ───────────────────────────────────────────
        if (ctx != null) {
            // Position history feeds updateBridgeState and holds the newest PLACEMENT_HISTORY (20)
            // entries.
            recentPlacements.addLast(new int[]{ctx.placedX, ctx.placedY, ctx.placedZ});
            if (recentPlacements.size() > PLACEMENT_HISTORY) {
                recentPlacements.removeFirst();
            }
        }

        // ── Rotation analysis with perfect angle detection ──────────────────
        if (ctx != null) {
            // Java % keeps the sign of the dividend and abs folds it. -180.4 gives 0.4 and 89.5
            // gives 89.5, and both count as perfect, while 45 does not.
            double yawMod = Math.abs(ctx.requiredYaw % 90.0);
            if (yawMod < 1.0 || yawMod > 89.0) {
                // Perfect yaw: within 1 degree of a 90-degree multiple
                perfectYawStreak++;
            } else {
                // Misses decay the streak by one instead of clearing it, and it never goes below
                // zero.
                perfectYawStreak = Math.max(0, perfectYawStreak - 1);
            }

            // Distance to the nearest whole degree, e.g. 12.3 gives 0.3.
            double pitchDelta = Math.abs(ctx.requiredPitch - Math.round(ctx.requiredPitch));
            if (pitchDelta < 0.01) {
                // Perfect pitch: within 0.01 degree of a whole degree
                perfectPitchStreak++;
            } else {
                perfectPitchStreak = Math.max(0, perfectPitchStreak - 1);
            }
        }

        // ── Yaw snap tracking ─────────────────────────────────────────────
        if (!Float.isNaN(lastYaw)) {
            float yawDiff = Math.abs(yaw - lastYaw);
            // Takes the shorter way round: 350 to 10 is a raw 340, counted as 20.
            if (yawDiff > 180f) yawDiff = 360f - yawDiff;
            if (yawDiff > 10f) {
                yawSnapCount++;
            } else {
                yawSnapCount = Math.max(0, yawSnapCount - 1);
            }
        }

        if (ctx != null) {
            // Placement pattern observables
            boolean sameXZ = ctx.placedX == ctx.clickedX && ctx.placedZ == ctx.clickedZ;
            if (sameXZ) {
                consecutiveSameXZ++;
                consecutiveDiagonal = 0;
            } else {
                consecutiveSameXZ = 0;
            }

            // Diagonal needs an offset on both X and Z between the clicked and placed block.
            boolean diagonal = Math.abs(ctx.placedX - ctx.clickedX) > 0
                            && Math.abs(ctx.placedZ - ctx.clickedZ) > 0;
            if (diagonal) {
                consecutiveDiagonal++;
            } else {
                consecutiveDiagonal = 0;
            }

            if (ctx.belowFeet) {
                consecutiveBelowY++;
                consecutiveAboveY = 0;
            } else {
                consecutiveBelowY = 0;
            }

            double expand = ctx.placedHorizontal;
            if (expand > maxExpandDistance) {
                // Only grows. It drops back to zero only on the idle timeout in tick() or on
                // reset().
                maxExpandDistance = expand;
            }
        }

        // Yaw and pitch are stored even when ctx is null, so snap tracking still sees every
        // placement.
        lastYaw = yaw;
        lastPitch = pitch;
    }

    /** Called every tick from ScaffoldManager.tick().
     *  Resets bridge state when the player stops placing for a sustained period. */
    public void tick() {
        ticksSinceLastPlacement++;
        bridgeStateTickCount++;
        // Reset bridge state if no placement for BRIDGE_STATE_TIMEOUT ticks
        if (ticksSinceLastPlacement > BRIDGE_STATE_TIMEOUT) {
            bridgeState = BridgeState.NOT_BRIDGING;
            // Also reset consecutive counters when they've sat idle too long
            consecutiveSameXZ = 0;
            consecutiveDiagonal = 0;
            consecutiveBelowY = 0;
            consecutiveDirectional = 0;
            maxExpandDistance = 0.0;
        }
    }

    /**
     * Update bridge state from the spatial fingerprint.
     * Falls back to NOT_BRIDGING when there are too few placements or
     * too few single-axis steps.
     */
    public void updateBridgeState() {
        // Both gates need a minimum of history. With 4 stored positions there are only 3 steps, so
        // at least 5 positions are needed to pass the directional check below.
        if (totalPlacements < MIN_PLACEMENTS_FOR_BRIDGE) {
            bridgeState = BridgeState.NOT_BRIDGING;
            return;
        }
        if (recentPlacements.size() < MIN_CONSECUTIVE_DIRECTIONAL) {
            bridgeState = BridgeState.NOT_BRIDGING;
            return;
        }

        int totalXChange = 0;
        int totalZChange = 0;
        int totalYChange = 0;
        int directionalSteps = 0;
        // The -1 values are never used, since the first position seeds prev.
        int prevX = -1, prevZ = -1, prevY = -1;

        boolean first = true;
        for (int[] pos : recentPlacements) {
            if (first) {
                prevX = pos[0]; prevZ = pos[2]; prevY = pos[1];
                first = false;
                continue;
            }
            int dx = Math.abs(pos[0] - prevX);
            int dz = Math.abs(pos[2] - prevZ);
            totalXChange += dx;
            totalZChange += dz;
            totalYChange += Math.abs(pos[1] - prevY);

            // A single-axis step changes exactly one of X or Z. Diagonal steps and steps with no
            // horizontal change are not counted.
            if ((dx > 0) != (dz > 0)) directionalSteps++;

            prevX = pos[0]; prevZ = pos[2]; prevY = pos[1];
        }

        // ── Too few single-axis steps ──
        if (directionalSteps < MIN_CONSECUTIVE_DIRECTIONAL) {
            bridgeState = BridgeState.NOT_BRIDGING;
            return;
        }

        // ── Sufficient data — update bridge state ──
        if (totalYChange > 2) {
            bridgeState = BridgeState.NOT_BRIDGING;
        } else if (consecutiveSameXZ >= 3) {
            bridgeState = BridgeState.TOWERING;
        } else if (totalXChange > 0 && totalZChange > 0 && totalYChange == 0) {
            // Totals of X 10 and Z 9 count as diagonal. X 10 and Z 3 count as horizontal.
            boolean xzClose = Math.abs(totalXChange - totalZChange) <= 2;
            if (xzClose) {
                bridgeState = BridgeState.BRIDGING_DIAGONALLY;
            } else {
                bridgeState = BridgeState.BRIDGING_HORIZONTALLY;
            }
        } else if (totalXChange > 0 || totalZChange > 0) {
            // Also reached with 1 or 2 blocks of Y change, which the diagonal branch rejects.
            bridgeState = BridgeState.BRIDGING_HORIZONTALLY;
        } else {
            bridgeState = BridgeState.NOT_BRIDGING;
        }
    }

    /** Increment diagonal counter. */
    public void incrementDiagonalStreak() {
        consecutiveDiagonal++;
    }

    /** Reset diagonal counter. */
    public void resetDiagonalStreak() {
        consecutiveDiagonal = 0;
    }

    /**
     * Clears everything, including the rotation streaks and timing history that the idle timeout
     * keeps.
     */
    public void reset() {
        lastPlacementTick = -1;
        tickDelays.clear();
        recentPlacements.clear();
        lastYaw = Float.NaN;
        lastPitch = Float.NaN;
        perfectYawStreak = 0;
        perfectPitchStreak = 0;
        yawSnapCount = 0;
        totalPlacements = 0;
        consecutiveSameXZ = 0;
        consecutiveDiagonal = 0;
        consecutiveBelowY = 0;
        consecutiveAboveY = 0;
        consecutiveDirectional = 0;
        bridgeStateTickCount = 0;
        maxExpandDistance = 0.0;
        ticksSinceLastPlacement = 0;
        bridgeState = BridgeState.NOT_BRIDGING;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Getters and rolling windows
    // ─────────────────────────────────────────────────────────────────────────

    /** Returns the current bridge-state classification from the 20-placement spatial fingerprint. */
    public BridgeState getBridgeState() { return bridgeState; }
    public int getLastPlacementTick() { return lastPlacementTick; }
    public int getTotalPlacements() { return totalPlacements; }
    public int getPerfectYawStreak() { return perfectYawStreak; }
    public int getPerfectPitchStreak() { return perfectPitchStreak; }
    public int getYawSnapCount() { return yawSnapCount; }
    public int getConsecutiveSameXZ() { return consecutiveSameXZ; }
    public int getConsecutiveDiagonal() { return consecutiveDiagonal; }
    public int getConsecutiveBelowY() { return consecutiveBelowY; }
    @SuppressWarnings("unused") public int getConsecutiveDirectional() { return consecutiveDirectional; }
    public double getMaxExpandDistance() { return maxExpandDistance; }
    public int getTicksSinceLastPlacement() { return ticksSinceLastPlacement; }
    /** Returns the most recent inter-placement tick delta, or -1 if none. */
    public int getLastTickDelay() { return tickDelays.isEmpty() ? -1 : tickDelays.peekLast(); }
    /** Rolling average inter-placement tick delta over the last TICK_HISTORY placements, or -1 if none. */
    public double getAverageTickDelay() {
        // Returns -1 when there are no samples, so callers must check for that before comparing.
        if (tickDelays.isEmpty()) return -1;
        double sum = 0;
        for (int d : tickDelays) sum += d;
        return sum / tickDelays.size();
    }
    /** Count of tick-delay samples ≤ {@code ticks}. */
    public int getPlacementsInWindow(int ticks) {
        int count = 0;
        for (int d : tickDelays) if (d <= ticks) count++;
        return count;
    }
    /** Returns the size of the rolling tick-delay deque. */
    public int getTickDelaySize() { return tickDelays.size(); }
    /** Returns the yaw of the last recorded placement. */
    public float getLastYaw() { return lastYaw; }
    /** Returns the pitch of the last recorded placement. */
    @SuppressWarnings("unused") public float getLastPitch() { return lastPitch; }
}
