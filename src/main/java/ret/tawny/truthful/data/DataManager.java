/*
 * Maps player UUIDs to PlayerData: Truthful adds on join and removes on quit, and packet and event
 * handlers look data up by player.
 */
package ret.tawny.truthful.data;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** The data of every online player: made when the player joins, dropped when the player quits. */
public final class DataManager {

    // key = player UUID; read from the packet threads, written on the server thread
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public void add(Player player) {
        // Replaces any data already held for the UUID with a new, empty PlayerData.
        players.put(player.getUniqueId(), new PlayerData(player));
    }

    public void remove(Player player) {
        players.remove(player.getUniqueId());
    }

    /** The player's data, or null for a player without data. */
    public PlayerData getPlayerData(Player player) {
        // Null before join and after quit, so callers check for it.
        return players.get(player.getUniqueId());
    }

    /** The data of every online player. */
    public Collection<PlayerData> getAll() {
        // A live view, not a copy: later adds and removes show through, and ConcurrentHashMap
        // allows iterating it while they happen.
        return players.values();
    }
}
