package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Stand-in for a Bukkit Player: an entity with a name, an offline-mode UUID and permissions. It
 * never sneaks, swims or rides, since no typed command of the stand-in server makes it.
 */
public final class Player extends Entity {

    private static final double WIDTH = 0.6;
    private static final double HEIGHT = 1.8;

    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();

    public Player(int entityId, String name, World world, Location location) {
        super(entityId, world, location, WIDTH, HEIGHT);
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean hasPermission(String permission) {
        // Only added permissions count; Bukkit also grants them by op status and permission
        // defaults.
        return permissions.contains(permission);
    }

    /** Stand-in only: the player is given a permission. */
    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean isSneaking() {
        return false;
    }

    public boolean isSwimming() {
        return false;
    }

    public boolean isInsideVehicle() {
        return false;
    }
}
