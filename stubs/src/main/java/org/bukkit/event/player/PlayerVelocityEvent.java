package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's PlayerVelocityEvent: the server gives a player velocity. */
public final class PlayerVelocityEvent extends PlayerEvent {

    /**
     * Carries no velocity, unlike Bukkit's, which can read and replace it.
     */
    public PlayerVelocityEvent(Player who) {
        super(who);
    }
}
