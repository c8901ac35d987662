/*
 * Holds the sent wrapper, not the raw bytes the library's event decodes.
 */
package com.github.retrooper.packetevents.event;

/** Stand-in for PacketEvents' PacketReceiveEvent: a packet from a player's client, with its type. */
public final class PacketReceiveEvent {

    private final Enum<?> packetType;
    private final Object player;
    private final Object packet;

    /** The packet is the wrapper that the client sent; the wrappers built from this event copy it. */
    public PacketReceiveEvent(Enum<?> packetType, Object player, Object packet) {
        this.packetType = packetType;
        this.player = player;
        this.packet = packet;
    }

    public Enum<?> getPacketType() {
        return packetType;
    }

    public Object getPlayer() {
        return player;
    }

    /** Stand-in only: the wrapper that the client sent. */
    public Object getPacket() {
        return packet;
    }
}
