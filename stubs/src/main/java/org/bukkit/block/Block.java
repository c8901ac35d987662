package org.bukkit.block;

import org.bukkit.Material;

/** Stand-in for a Bukkit Block: its coordinates and its material. */
public final class Block {

    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;

    public Block(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    /**
     * Only stores the type; Bukkit's setType also applies physics.
     */
    public void setType(Material type) {
        this.type = type;
    }
}
