package com.github.retrooper.packetevents.wrapper.play.server;

/** Stand-in for PacketEvents' wrapper of the server's ping, which the client answers with its id. */
public final class WrapperPlayServerPing {

    private final int id;

    public WrapperPlayServerPing(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
