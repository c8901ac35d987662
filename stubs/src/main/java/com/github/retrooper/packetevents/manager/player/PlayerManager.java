package com.github.retrooper.packetevents.manager.player;

import java.util.ArrayList;
import java.util.List;

import com.github.retrooper.packetevents.event.EventManager;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPong;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPing;

/**
 * Stand-in for PacketEvents' PlayerManager, with each player's client behind it: a ping sent to a
 * player is answered with a pong when the server next calls {@link #answerPings()}.
 */
public final class PlayerManager {

    private final EventManager eventManager;
    private final List<PacketReceiveEvent> pongs = new ArrayList<>();

    public PlayerManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    /**
     * Drops every packet but a ping, which is queued as the client's pong; the library writes any
     * packet to the player's connection.
     */
    public void sendPacket(Object player, Object packet) {
        if (packet instanceof WrapperPlayServerPing ping) {
            pongs.add(new PacketReceiveEvent(PacketType.Play.Client.PONG, player, new WrapperPlayClientPong(ping.getId())));
        }
    }

    /** Stand-in only: the clients' pongs to the pings sent so far reach the server. */
    public void answerPings() {
        List<PacketReceiveEvent> received = new ArrayList<>(pongs);
        pongs.clear();
        received.forEach(eventManager::callEvent);
    }
}
