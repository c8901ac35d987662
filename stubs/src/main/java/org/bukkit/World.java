package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/** Stand-in for a Bukkit World: its blocks, air until set, and the entities in it. */
public final class World {

    // key = block coordinates x, y, z
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /** The block at the coordinates; the same object on every call. */
    public Block getBlockAt(int x, int y, int z) {
        // Paper builds a new Block each call; here one kept object per position holds the
        // material.
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(x, y, z));
    }

    /** A copy of the entities, players among them. */
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** Stand-in only: an entity enters the world. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /** Stand-in only: an entity leaves the world. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
