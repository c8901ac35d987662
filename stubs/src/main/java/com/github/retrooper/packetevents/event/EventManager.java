package com.github.retrooper.packetevents.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for PacketEvents' EventManager: hands each received packet to the registered listeners. */
public final class EventManager {

    private final List<PacketListenerAbstract> listeners = new ArrayList<>();

    public void registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
    }

    /**
     * Listeners run in registration order; the library orders them by priority.
     */
    public void callEvent(PacketReceiveEvent event) {
        for (PacketListenerAbstract listener : listeners) {
            listener.onPacketReceive(event);
        }
    }
}
