package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;

/** Stand-in for PacketEvents' wrapper of the client's pong: the id of the ping it answers. */
public final class WrapperPlayClientPong {

    private final int id;

    /** The packet as the client sends it. */
    public WrapperPlayClientPong(int id) {
        this.id = id;
    }

    /** The packet read from a received event. */
    public WrapperPlayClientPong(PacketReceiveEvent event) {
        this.id = ((WrapperPlayClientPong) event.getPacket()).id;
    }

    public int getId() {
        return id;
    }
}
