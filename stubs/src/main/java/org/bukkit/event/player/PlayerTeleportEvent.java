package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's PlayerTeleportEvent: the server teleports a player, called before the player is moved. */
public final class PlayerTeleportEvent extends PlayerEvent {

    /**
     * No from, to or cause, and not cancellable, unlike Bukkit's.
     */
    public PlayerTeleportEvent(Player who) {
        super(who);
    }
}
