package com.github.retrooper.packetevents;

/** Stand-in for PacketEvents' entry point: the API of the PacketEvents plug-in loaded in this process. */
public final class PacketEvents {

    private static PacketEventsAPI api;

    private PacketEvents() {}

    public static PacketEventsAPI getAPI() {
        return api;
    }

    public static void setAPI(PacketEventsAPI loaded) {
        api = loaded;
    }
}
