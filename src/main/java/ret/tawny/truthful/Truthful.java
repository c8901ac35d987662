/*
 * Wires the anticheat into the server: on enable it builds the player data store, the hitbox
 * tracker and the fixed list of checks, then registers a packet listener, its own Bukkit event
 * handlers and a repeating task. Received packets go through handlePacket, which first closes any
 * pending transaction on a pong and then passes the event to each check in list order. Bukkit
 * events become state that the packet-side checks read later: exemptions and the teleport flag on
 * PlayerData, and placements in the scaffold state. Each server tick the tracker records hitboxes
 * first, then every player's data ticks and a new transaction goes out, then scaffold tracking
 * ticks.
 */
package ret.tawny.truthful;

import com.destroystokyo.paper.event.player.PlayerElytraBoostEvent;
import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketListenerAbstract;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPong;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPing;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.plugin.java.JavaPlugin;

import ret.tawny.truthful.checks.api.Check;
import ret.tawny.truthful.checks.impl.combat.trigger.TriggerA;
import ret.tawny.truthful.checks.impl.combat.trigger.TriggerB;
import ret.tawny.truthful.checks.impl.combat.trigger.TriggerC;
import ret.tawny.truthful.checks.impl.world.scaffold.ScaffoldManager;
import ret.tawny.truthful.checks.impl.world.scaffold.ScaffoldState;
import ret.tawny.truthful.checks.impl.world.scaffold.ScaffoldSupport;
import ret.tawny.truthful.compensation.CompensationTracker;
import ret.tawny.truthful.data.DataManager;
import ret.tawny.truthful.data.ExemptionType;
import ret.tawny.truthful.data.PlayerData;
import ret.tawny.truthful.data.TransactionState;

/**
 * The plug-in: keeps each player's data, hands every received packet to the checks, and once a
 * server tick records hitboxes, ticks the players' data, sends transactions and ticks scaffold
 * tracking.
 */
public final class Truthful extends JavaPlugin implements Listener {

    /**
     * Both the initial delay and the period of the repeating task, in server ticks: the task first
     * runs one tick after enable and then every tick.
     */
    private static final long EVERY_TICK = 1L;

    /**
     * Set only in onEnable and null before it, so Check.flag and PluginTest, which go through
     * getInstance, need the plug-in enabled.
     */
    private static Truthful instance;

    private DataManager dataManager;
    private CompensationTracker compensationTracker;
    /**
     * An immutable list from List.of, and every packet visits the checks in this order.
     */
    private List<Check> checks;

    /** The enabled plug-in. */
    public static Truthful getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        dataManager = new DataManager();
        compensationTracker = new CompensationTracker();
        checks = List.of(new TriggerA(), new TriggerB(), new TriggerC());
        // PacketEvents calls this listener for each received packet, and the data store and
        // tracker it reaches are backed by concurrent maps.
        PacketEvents.getAPI().getEventManager().registerListener(new PacketListenerAbstract() {
            @Override
            public void onPacketReceive(PacketReceiveEvent event) {
                handlePacket(event);
            }
        });
        Bukkit.getPluginManager().registerEvents(this, this);
        // Bukkit runs this synchronous timer on the server thread, where the world and entity
        // reads in CompensationTracker.tick happen.
        Bukkit.getScheduler().runTaskTimer(this, this::tick, EVERY_TICK, EVERY_TICK);
    }

    /** The data of the online players. */
    public DataManager getDataManager() {
        return dataManager;
    }

    /** The hitbox history of every entity, for lag compensation. */
    public CompensationTracker getCompensationTracker() {
        return compensationTracker;
    }

    private void handlePacket(PacketReceiveEvent event) {
        // The pong is matched before the checks run, so a check handling this very packet already
        // sees the ping and player clock it updates.
        if (event.getPacketType() == PacketType.Play.Client.PONG) {
            // A player without data, not yet joined or already quit, skips the pong step, but the
            // checks below still receive the packet.
            PlayerData data = dataManager.getPlayerData((Player) event.getPlayer());
            if (data != null) {
                receivePong(data.getTransactionState(), new WrapperPlayClientPong(event).getId());
            }
        }
        for (Check check : checks) {
            check.handlePacketPlayerReceive(event);
        }
    }

    /** Ends the round trip of a pending transaction; an unknown or repeated id is ignored. */
    private static void receivePong(TransactionState state, int id) {
        // The id is narrowed to short to match the ids from getNextTransactionId, and removing the
        // entry on its first match is why a second pong with the same id finds nothing.
        TransactionState.TransactionEntry entry = state.removeTransaction((short) id);
        if (entry != null) {
            // The round trip is System.nanoTime minus the entry's timestamp, so that timestamp has
            // to come from the same clock.
            state.updatePing(System.nanoTime() - entry.timestamp);
            state.updatePlayerClock(entry.timestamp);
        }
    }

    private void tick() {
        // Recording hitboxes first means the tracker's new current tick already has its snapshots
        // before any player's data ticks or any transaction for this tick is sent.
        compensationTracker.tick();
        for (PlayerData data : dataManager.getAll()) {
            // Counts exemptions down and clears the teleport flag before this tick's transaction
            // is sent.
            data.tick();
            sendTransaction(data);
        }
        ScaffoldManager.getInstance().tick();
    }

    private static void sendTransaction(PlayerData data) {
        TransactionState state = data.getTransactionState();
        short id = state.getNextTransactionId();
        // The id is recorded as pending before the ping is sent, so the pong cannot outrun its
        // entry in the table.
        state.recordTransactionSent(id);
        state.markSent();
        PacketEvents.getAPI().getPlayerManager().sendPacket(data.getPlayer(), new WrapperPlayServerPing(id));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // A join under a UUID that already has data replaces it with fresh state.
        dataManager.add(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        dataManager.remove(event.getPlayer());
        // Both per-player stores are cleared on quit.
        ScaffoldManager.getInstance().remove(event.getPlayer());
    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent event) {
        PlayerData data = dataManager.getPlayerData(event.getPlayer());
        if (data != null) {
            // Restarts the full exemption window if the player is already exempt.
            data.exempt(ExemptionType.VELOCITY);
        }
    }

    @EventHandler
    public void onElytraBoost(PlayerElytraBoostEvent event) {
        PlayerData data = dataManager.getPlayerData(event.getPlayer());
        if (data != null) {
            data.exempt(ExemptionType.ELYTRA_BOOST);
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        PlayerData data = dataManager.getPlayerData(event.getPlayer());
        if (data != null) {
            // The flag lasts only until the next tick task, which clears it in PlayerData.tick.
            data.markTeleport();
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        PlayerData data = dataManager.getPlayerData(event.getPlayer());
        if (data == null) {
            return;
        }
        // The placement is stamped with the tracker's tick, the same clock as the hitbox history,
        // and with the rotation the server holds at the time of the event.
        ScaffoldState state = ScaffoldManager.getInstance().get(event.getPlayer());
        state.recordPlacement(compensationTracker.getCurrentTick(), data.getYaw(), data.getPitch(),
                new ScaffoldSupport.PlacementContext(data, event.getBlockPlaced(), event.getBlockAgainst()));
        // The bridge state is recomputed after the placement is recorded, so it already includes
        // this one.
        state.updateBridgeState();
    }
}
