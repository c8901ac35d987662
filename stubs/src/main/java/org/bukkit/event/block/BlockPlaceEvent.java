package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Stand-in for Bukkit's BlockPlaceEvent: a player has placed a block against another. */
public final class BlockPlaceEvent extends PlayerEvent {

    private final Block placed;
    private final Block against;

    /**
     * No item, hand or cancel state, unlike Bukkit's BlockPlaceEvent.
     */
    public BlockPlaceEvent(Player who, Block placed, Block against) {
        super(who);
        this.placed = placed;
        this.against = against;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Block getBlockAgainst() {
        return against;
    }
}
