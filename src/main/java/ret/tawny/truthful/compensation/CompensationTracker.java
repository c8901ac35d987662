/*
 * Keeps a bounded hitbox history per entity so checks can look up where a target stood some ticks
 * ago. The server-thread tick walks every entity in every world, appends a snapshot stamped with
 * the next tick number and drops entities no longer present, and only then publishes the new tick
 * through the volatile field. A reader takes getCurrentTick and a delay, fetches the entity by id,
 * and asks for the newest snapshot at or before the difference. Each entity's history is guarded
 * by that entity object's lock.
 */
package ret.tawny.truthful.compensation;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

import ret.tawny.truthful.utils.hitbox.SimpleHitbox;

/**
 * Lag compensation: records every entity's hitbox each server tick, so that a check can look at a
 * target where it stood when the attacking player saw it.
 */
public final class CompensationTracker {

    /** Hitboxes kept per entity: two seconds, enough to backtrack a ping of 1.9 s. */
    private static final int HISTORY_TICKS = 40;

    // key = entity id; read from the packet threads, written on the server thread
    private final Map<Integer, CompensatedEntity> entities = new ConcurrentHashMap<>();
    /**
     * Stays 0 until the first tick, when no entity has any history yet.
     */
    private volatile int currentTick = 0;

    /** Advances the tick and records the hitbox of every entity in every world. */
    public void tick() {
        // Snapshots are recorded under tick + 1 and the volatile field is written last, so a
        // reader that sees the new tick also sees its snapshots.
        int tick = currentTick + 1;
        Set<Integer> present = new HashSet<>();
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                present.add(entity.getEntityId());
                // An entity id seen for the first time gets an empty history here before its first
                // snapshot.
                entities.computeIfAbsent(entity.getEntityId(), id -> new CompensatedEntity()).record(tick, entity);
            }
        }
        // Entities that left the worlds are forgotten.
        entities.keySet().retainAll(present);
        currentTick = tick;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /** The recorded history of the entity, or null for an entity never seen. */
    public CompensatedEntity getEntityData(int entityId) {
        return entities.get(entityId);
    }

    /** The hitboxes of one entity over the last {@link #HISTORY_TICKS} ticks. */
    public static final class CompensatedEntity {

        /**
         * Oldest snapshot at the head, newest at the tail.
         */
        private final ArrayDeque<Snapshot> history = new ArrayDeque<>(HISTORY_TICKS);

        private synchronized void record(int tick, Entity entity) {
            Location at = entity.getLocation();
            // The box is centred on the location in X and Z and rises from the feet by the entity
            // height. For example, width 0.6 at x 0 spans -0.3 to 0.3.
            double halfWidth = entity.getWidth() * 0.5;
            history.addLast(new Snapshot(tick, new SimpleHitbox(
                    at.getX() - halfWidth, at.getY(), at.getZ() - halfWidth,
                    at.getX() + halfWidth, at.getY() + entity.getHeight(), at.getZ() + halfWidth)));
            // Each append adds exactly one snapshot, so trimming one keeps the size at most
            // HISTORY_TICKS.
            if (history.size() > HISTORY_TICKS) {
                history.pollFirst();
            }
        }

        /**
         * The newest hitbox recorded at or before {@code currentTick - tickDelay}, or null when
         * none is that old.
         */
        public synchronized SimpleHitbox getHitboxAt(int tickDelay, int currentTick) {
            // For example, currentTick 100 and delay 3 target tick 97, and with snapshots 95 to
            // 100 the walk from the newest returns 97. A negative delay returns the newest
            // snapshot, and a target older than the oldest one kept gives null.
            int target = currentTick - tickDelay;
            for (Iterator<Snapshot> newestFirst = history.descendingIterator(); newestFirst.hasNext(); ) {
                Snapshot snapshot = newestFirst.next();
                if (snapshot.tick <= target) {
                    return snapshot.hitbox;
                }
            }
            return null;
        }
    }

    /**
     * An immutable pair of tick number and hitbox.
     */
    private record Snapshot(int tick, SimpleHitbox hitbox) {}
}
