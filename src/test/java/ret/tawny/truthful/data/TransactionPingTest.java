/*
 * Checks the plug-in's ping, measured through the clients' pongs, and the transaction state's id
 * counter and pending-id bookkeeping.
 */
package ret.tawny.truthful.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPong;

import org.junit.jupiter.api.Test;

import ret.tawny.truthful.PluginTest;

final class TransactionPingTest extends PluginTest {

    @Test
    void pingIsTheRealTimeBetweenTicks() throws InterruptedException {
        run("join alice 0 64 0");
        // StandInServer answers each ping at the start of the next tick, so 100 ms of waiting
        // between ticks should show as a ping near 100 ms.
        for (int i = 0; i < 20; i++) {
            run("tick", "wait 100");
        }
        PlayerData data = data("alice");
        long ping = data.getPing();
        assertTrue(ping >= 80 && ping <= 200, "ping " + ping);

        // This pong goes straight to the listeners, bypassing PlayerManager's queue, with an id
        // that matches no pending ping.
        PacketEvents.getAPI().getEventManager().callEvent(new PacketReceiveEvent(
                PacketType.Play.Client.PONG, server.getPlayer("alice"), new WrapperPlayClientPong(30000)));
        assertEquals(ping, data.getPing(), "a pong to no ping changes nothing");

        // Twenty ticks with no wait between them, so each pong follows its ping within a few
        // milliseconds.
        run("tick 20");
        assertTrue(data.getPing() < 10, "ping " + data.getPing());
    }

    @Test
    void transactionIdsWrapAndPendingOnesAreBounded() {
        TransactionState state = new TransactionState();
        short id = 0;
        for (int i = 0; i < 32001; i++) {
            id = state.getNextTransactionId();
        }
        // So the counter wraps to 0 after 32001, below the short maximum of 32767.
        assertEquals(32001, id);
        assertEquals(0, state.getNextTransactionId());
        assertEquals(1, state.getNextTransactionId());

        // With 101 ids recorded and only the oldest dropped, 100 stay pending.
        for (short sent = 1; sent <= 101; sent++) {
            state.recordTransactionSent(sent);
        }
        assertNull(state.removeTransaction((short) 1), "the oldest of 101 is evicted");
        assertNotNull(state.removeTransaction((short) 2));
        assertNull(state.removeTransaction((short) 2), "a repeated id");
        assertNull(state.removeTransaction((short) 500), "an id never sent");

        state.clear();
        state.recordTransactionSent((short) 7);
        assertNotNull(state.removeTransaction((short) 7), "after clear() a new id stays pending");
    }
}
