package org.bukkit;

/** Stand-in for Bukkit's Material: the blocks that the stand-in world holds. */
public enum Material {
    AIR(false),
    STONE(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    /** Whether entities collide with the block. */
    public boolean isSolid() {
        return solid;
    }
}
