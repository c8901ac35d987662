/*
 * Extends no Event class, unlike Bukkit's PlayerEvent.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's PlayerEvent: an event about one player, the base of all stand-in events. */
public abstract class PlayerEvent {

    private final Player player;

    protected PlayerEvent(Player who) {
        this.player = who;
    }

    public final Player getPlayer() {
        return player;
    }
}
