/*
 * Defines the contract every check follows: Truthful calls handlePacketPlayerReceive for each
 * received packet, and a check reports through flag.
 */
package ret.tawny.truthful.checks.api;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;

import ret.tawny.truthful.Truthful;
import ret.tawny.truthful.data.PlayerData;

/**
 * Base of every check. The plug-in hands each packet received from a player to every check.
 */
public abstract class Check {

    /** Inspects one packet received from a player. */
    public abstract void handlePacketPlayerReceive(PacketReceiveEvent event);

    /** Reports the player in the plug-in's log, one warning line a flag. */
    protected void flag(PlayerData data, String message) {
        // The line starts with the player name, " failed " and the message, which is the prefix
        // PluginTest.flags counts; a flag does nothing beyond this log line.
        Truthful.getInstance().getLogger().warning(data.getPlayer().getName() + " failed " + message);
    }
}
