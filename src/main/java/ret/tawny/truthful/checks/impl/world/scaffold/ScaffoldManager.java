package ret.tawny.truthful.checks.impl.world.scaffold;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Registry and lifecycle manager for per-player ScaffoldState objects.
 *
 * Uses {@link ConcurrentHashMap} for thread-safe access.
 *
 * States are created on demand and removed explicitly.
 */
public final class ScaffoldManager {

    private static final ScaffoldManager INSTANCE = new ScaffoldManager();

    // key = player UUID, value = per-player scaffold tracking state
    private final Map<UUID, ScaffoldState> states = new ConcurrentHashMap<>();

    private ScaffoldManager() {}

    public static ScaffoldManager getInstance() {
        return INSTANCE;
    }

    /** Get or create a scaffold state for the given player */
    public ScaffoldState get(Player player) {
        // computeIfAbsent makes at most one state per UUID. The entry stays until remove is
        // called, so every quit path must remove it.
        return states.computeIfAbsent(player.getUniqueId(), k -> new ScaffoldState());
    }

    /** Get or create a scaffold state by UUID. */
    public ScaffoldState get(UUID uuid) {
        return states.computeIfAbsent(uuid, k -> new ScaffoldState());
    }

    /** Ticks every tracked state to decay window state. */
    public void tick() {
        // Iteration over the concurrent map's values is weakly consistent. A state added or
        // removed during the loop may or may not be ticked.
        for (ScaffoldState state : states.values()) {
            state.tick();
        }
    }

    /** Remove state when player quits */
    public void remove(Player player) {
        states.remove(player.getUniqueId());
    }

    public void remove(UUID uuid) {
        states.remove(uuid);
    }

    /** Reset a player's scaffold state */
    public void reset(Player player) {
        // Does not create a state, so resetting an untracked player does nothing.
        ScaffoldState state = states.get(player.getUniqueId());
        if (state != null) {
            state.reset();
        }
    }
}
