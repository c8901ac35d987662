/*
 * Keeps one violation level per player UUID in a concurrent map. Every change is a single merge or
 * put on that map, so a read-modify-write cannot interleave with another change to the same
 * player.
 */
package ret.tawny.truthful.checks.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * A violation buffer per player, kept between 0 and a maximum, so that a check flags only on a
 * run of suspicious samples rather than on one.
 */
public final class CheckBuffer {

    /**
     * Upper bound for increase; decrease bounds the level below by 0.
     */
    private final double max;
    // key = player UUID, value = buffer level
    private final Map<UUID, Double> levels = new ConcurrentHashMap<>();

    public CheckBuffer(double max) {
        this.max = max;
    }

    /** Raises the player's level by {@code amount}, up to the maximum, and returns the new level. */
    public double increase(Player player, double amount) {
        // A player with no entry starts at min(max, amount). For example, with max 10 a level of 9
        // raised by 3 becomes 10.
        return levels.merge(player.getUniqueId(), Math.min(max, amount), (level, add) -> Math.min(max, level + add));
    }

    /** Lowers the player's level by {@code amount}, never below 0, and returns the new level. */
    public double decrease(Player player, double amount) {
        // For a player with no entry, merge stores 0.0 without calling the function, so the result
        // is 0.
        return levels.merge(player.getUniqueId(), 0.0, (level, unused) -> Math.max(0.0, level - amount));
    }

    /** Sets the player's level. */
    public void reset(Player player, double level) {
        // Stores the level as given, without the 0-to-max bounds that increase and decrease apply.
        levels.put(player.getUniqueId(), level);
    }
}
