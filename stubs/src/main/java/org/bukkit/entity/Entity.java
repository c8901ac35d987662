/*
 * Fixes id, world and size; getLocation returns the stored Location itself, where Bukkit returns a
 * copy.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in for a Bukkit Entity: its id, world, position and size. */
public class Entity {

    private final int entityId;
    private final World world;
    private final double width;
    private final double height;
    private Location location;

    public Entity(int entityId, World world, Location location, double width, double height) {
        this.entityId = entityId;
        this.world = world;
        this.location = location;
        this.width = width;
        this.height = height;
    }

    public int getEntityId() {
        return entityId;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }

    /** Stand-in only: the server moves the entity. */
    public void setLocation(Location location) {
        this.location = location;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
