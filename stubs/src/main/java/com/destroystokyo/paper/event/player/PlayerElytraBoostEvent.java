/*
 * Carries only the player; Paper's event also has the firework and is cancellable.
 */
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/** Stand-in for Paper's PlayerElytraBoostEvent: a player boosts a gliding elytra with a firework. */
public final class PlayerElytraBoostEvent extends PlayerEvent {

    public PlayerElytraBoostEvent(Player who) {
        super(who);
    }
}
