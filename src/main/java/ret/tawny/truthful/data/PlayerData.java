/*
 * Holds one player's state for the checks. Position, rotation and pose are read from the Bukkit
 * player on every call. The transaction state, exemption countdowns, teleport flag and per-check
 * state are stored here. Truthful's event handlers set exemptions and the teleport flag, the tick
 * task counts them down, and the checks read them, hence the concurrent maps and the volatile
 * flag.
 */
package ret.tawny.truthful.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

import ret.tawny.truthful.utils.world.WorldCache;

/**
 * Everything the checks know of one online player: position and rotation read from the server,
 * the transaction ping, exemptions and each check's own state.
 */
public final class PlayerData {

    /**
     * Holding this permission makes the no-argument isExempt true.
     */
    private static final String BYPASS_PERMISSION = "truthful.bypass";
    /** How long an exemption lasts after its event: one second. */
    private static final int EXEMPTION_TICKS = 20;
    private static final double STANDING_EYE_HEIGHT = 1.62;
    private static final double SNEAKING_EYE_HEIGHT = 1.27;
    /** Eye height of the lying poses: swimming, and gliding with an elytra. */
    private static final double LYING_EYE_HEIGHT = 0.4;

    private final Player player;
    private final TransactionState transactionState = new TransactionState();
    private final WorldCache worldCache;
    // key = exemption, value = ticks left
    private final Map<ExemptionType, Integer> exemptions = new ConcurrentHashMap<>();
    // key = check class, value = that check's state for this player
    private final Map<Class<?>, Object> checkStates = new ConcurrentHashMap<>();
    /**
     * Set by markTeleport from the teleport event and cleared by the next tick.
     */
    private volatile boolean teleportTick;

    public PlayerData(Player player) {
        this.player = player;
        this.worldCache = new WorldCache(player);
    }

    /** Runs once a server tick: the teleport tick and the exemptions run out. */
    public void tick() {
        // Clearing the flag every tick limits it to the packets between a teleport and the next
        // tick task.
        teleportTick = false;
        // The count drops before removal, so an exemption set to 20 reads 19 after the first tick
        // and is removed on the twentieth tick, when it reaches 0.
        exemptions.replaceAll((type, ticks) -> ticks - 1);
        exemptions.values().removeIf(ticks -> ticks <= 0);
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Each getter reads a fresh Location, so values reflect the server position at the moment of
     * the call.
     */
    public double getX() {
        return player.getLocation().getX();
    }

    public double getY() {
        return player.getLocation().getY();
    }

    public double getZ() {
        return player.getLocation().getZ();
    }

    public float getYaw() {
        return player.getLocation().getYaw();
    }

    public float getPitch() {
        return player.getLocation().getPitch();
    }

    public boolean isSneaking() {
        return player.isSneaking();
    }

    public boolean isSwimming() {
        return player.isSwimming();
    }

    public boolean isInsideVehicle() {
        return player.isInsideVehicle();
    }

    /** Height of the eyes above the feet for the pose. */
    public double getEyeHeight(boolean gliding, boolean sneaking, boolean swimming) {
        // Gliding or swimming wins over sneaking; for example, sneaking while swimming gives 0.4.
        if (gliding || swimming) {
            return LYING_EYE_HEIGHT;
        }
        return sneaking ? SNEAKING_EYE_HEIGHT : STANDING_EYE_HEIGHT;
    }

    /** The smoothed transaction ping, in milliseconds. */
    public long getPing() {
        return transactionState.getTransactionPing();
    }

    public TransactionState getTransactionState() {
        return transactionState;
    }

    public WorldCache getWorldCache() {
        return worldCache;
    }

    /** Whether the player may bypass every check. */
    public boolean isExempt() {
        // The permission is checked live, so granting or revoking it takes effect on the next
        // call.
        return player.hasPermission(BYPASS_PERMISSION);
    }

    /** Whether the player is within the few ticks after an event of that type. */
    public boolean isExempt(ExemptionType type) {
        return exemptions.containsKey(type);
    }

    /** Starts the exemption's ticks anew. */
    public void exempt(ExemptionType type) {
        // A repeated event overwrites the count rather than adding to it, so two events in one
        // tick still give 20 ticks.
        exemptions.put(type, EXEMPTION_TICKS);
    }

    /** Whether the server teleported the player during this tick. */
    public boolean isTeleportTick() {
        return teleportTick;
    }

    public void markTeleport() {
        teleportTick = true;
    }

    /** The check's state for this player, made by the factory on first use. */
    @SuppressWarnings("unchecked")
    public <T> T getCheckState(Class<?> check, Supplier<T> factory) {
        // Keyed by the class passed in, so all callers using one class share one state object and
        // must ask for the same type. The factory runs only while that class has no entry.
        return (T) checkStates.computeIfAbsent(check, key -> factory.get());
    }
}
