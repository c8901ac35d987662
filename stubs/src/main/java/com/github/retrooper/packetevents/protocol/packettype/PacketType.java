package com.github.retrooper.packetevents.protocol.packettype;

/** Stand-in for PacketEvents' PacketType: the packet types that the plug-in reads. */
public final class PacketType {

    private PacketType() {}

    /** Packets of the play state. */
    public static final class Play {

        private Play() {}

        /** Packets that the client sends. */
        public enum Client {
            INTERACT_ENTITY,
            PONG
        }
    }
}
