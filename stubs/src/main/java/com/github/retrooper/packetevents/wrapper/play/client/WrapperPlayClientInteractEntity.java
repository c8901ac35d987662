package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;

/** Stand-in for PacketEvents' wrapper of the client's interact-entity packet: target id and action. */
public final class WrapperPlayClientInteractEntity {

    /** What the client does to the entity. */
    public enum InteractAction {
        /**
         * Only ATTACK; the library also has INTERACT and INTERACT_AT.
         */
        ATTACK
    }

    private final int entityId;
    private final InteractAction action;

    /** The packet as the client sends it. */
    public WrapperPlayClientInteractEntity(int entityId, InteractAction action) {
        this.entityId = entityId;
        this.action = action;
    }

    /** The packet read from a received event. */
    public WrapperPlayClientInteractEntity(PacketReceiveEvent event) {
        WrapperPlayClientInteractEntity sent = (WrapperPlayClientInteractEntity) event.getPacket();
        this.entityId = sent.entityId;
        this.action = sent.action;
    }

    public int getEntityId() {
        return entityId;
    }

    public InteractAction getAction() {
        return action;
    }
}
