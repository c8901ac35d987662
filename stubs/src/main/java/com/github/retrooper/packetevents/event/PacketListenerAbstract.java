package com.github.retrooper.packetevents.event;

/** Stand-in for PacketEvents' PacketListenerAbstract: a listener told of each received packet. */
public abstract class PacketListenerAbstract {

    public void onPacketReceive(PacketReceiveEvent event) {
    }
}
