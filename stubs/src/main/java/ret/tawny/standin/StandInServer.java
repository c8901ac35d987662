/*
 * Plays the server, the network and the clients on one thread: time moves only on tick and wait
 * commands, where Paper ticks twenty times a second by itself, and every event and packet is
 * handled within the command that causes it.
 */
package ret.tawny.standin;

import com.destroystokyo.paper.event.player.PlayerElytraBoostEvent;
import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsAPI;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Paper server, with the PacketEvents plug-in and the players' clients: loads the
 * plug-in that {@code plugin.yml} on the class path names, enables it, runs typed commands, one a
 * line, from standard input until its end, then disables the plug-in. It keeps one world.
 */
public final class StandInServer {

    private static final Logger LOGGER = Logger.getLogger("Server");
    private static final double MOB_WIDTH = 0.6;
    private static final double MOB_HEIGHT = 1.95;
    /** Players get entity ids from here up, clear of the ids that spawned mobs are given. */
    private static final int FIRST_PLAYER_ID = 1_000_000;

    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new HashMap<>();
    private int nextPlayerId = FIRST_PLAYER_ID;
    private JavaPlugin plugin;

    public static void main(String[] args) throws IOException, InterruptedException, ReflectiveOperationException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        StandInServer server = new StandInServer();
        server.enable();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            server.execute(line);
        }
        server.disable();
    }

    /** Readies PacketEvents, then loads and enables the plug-in that plugin.yml names. */
    public void enable() throws IOException, ReflectiveOperationException {
        Bukkit.setServer(pluginManager, scheduler, world);
        PacketEvents.setAPI(new PacketEventsAPI());
        Map<String, String> description = new HashMap<>();
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml on the class path");
            }
            // Reads plugin.yml as key: value lines, not as YAML: quotes stay in the values and
            // indented keys count as top-level ones.
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] entry = line.split(":", 2);
                if (entry.length == 2) {
                    description.put(entry[0].trim(), entry[1].trim());
                }
            }
        }
        plugin = (JavaPlugin) Class.forName(description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        LOGGER.info("Enabled " + description.get("name") + " v" + description.get("version"));
    }

    /** Like a server that stops, lets every player quit first. */
    public void disable() {
        new ArrayList<>(players.values()).forEach(this::quit);
        plugin.onDisable();
        LOGGER.info("Disabled " + plugin.getClass().getSimpleName());
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    /** Runs one typed command; an unknown or malformed one is reported and skipped. */
    public void execute(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(arguments(words, 4)[1], location(words, 2, 0, 0));
                case "move" -> player(arguments(words, 6)[1])
                        .setLocation(location(words, 2, Float.parseFloat(words[5]), Float.parseFloat(words[6])));
                case "spawn" -> world.addEntity(new Entity(Integer.parseInt(arguments(words, 4)[1]), world,
                        location(words, 2, 0, 0), MOB_WIDTH, MOB_HEIGHT));
                case "attack" -> attack(player(arguments(words, 2)[1]), Integer.parseInt(words[2]));
                case "place" -> place(player(arguments(words, 7)[1]), block(words, 2), block(words, 5));
                case "velocity" -> pluginManager.callEvent(new PlayerVelocityEvent(player(arguments(words, 1)[1])));
                case "boost" -> pluginManager.callEvent(new PlayerElytraBoostEvent(player(arguments(words, 1)[1])));
                case "teleport" -> teleport(player(arguments(words, 4)[1]), words);
                case "perm" -> player(arguments(words, 2)[1]).addPermission(words[2]);
                case "tick" -> tick(words.length == 1 ? 1 : Integer.parseInt(arguments(words, 1)[1]));
                case "wait" -> Thread.sleep(Long.parseLong(arguments(words, 1)[1]));
                case "quit" -> quit(player(arguments(words, 1)[1]));
                default -> throw new IllegalArgumentException("unknown command");
            }
        } catch (IllegalArgumentException e) {
            System.err.println("Skipped '" + line.trim() + "': " + e.getMessage());
        }
    }

    private void join(String name, Location location) {
        // A second join under an online name is refused, where Paper kicks the player already
        // online.
        if (players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is online already");
        }
        Player player = new Player(nextPlayerId++, name, world, location);
        players.put(name, player);
        world.addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** The player's client sends an attack on the entity. */
    private static void attack(Player player, int entityId) {
        WrapperPlayClientInteractEntity attack =
                new WrapperPlayClientInteractEntity(entityId, WrapperPlayClientInteractEntity.InteractAction.ATTACK);
        PacketEvents.getAPI().getEventManager()
                .callEvent(new PacketReceiveEvent(PacketType.Play.Client.INTERACT_ENTITY, player, attack));
    }

    private void place(Player player, Block placed, Block against) {
        placed.setType(Material.STONE);
        pluginManager.callEvent(new BlockPlaceEvent(player, placed, against));
    }

    private void teleport(Player player, String[] words) {
        Location to = location(words, 2, player.getLocation().getYaw(), player.getLocation().getPitch());
        pluginManager.callEvent(new PlayerTeleportEvent(player));
        player.setLocation(to);
    }

    /** Each tick the clients' pongs arrive first, then the plug-ins' tasks run. */
    private void tick(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("negative tick count");
        }
        for (int i = 0; i < count; i++) {
            // A pong reaches the server one tick after its ping, however much real time has
            // passed; a real client's answer comes after its network delay.
            PacketEvents.getAPI().getPlayerManager().answerPings();
            scheduler.tick();
        }
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        world.removeEntity(player);
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private static String[] arguments(String[] words, int count) {
        if (words.length != count + 1) {
            throw new IllegalArgumentException("takes " + count + " argument(s)");
        }
        return words;
    }

    private static Location location(String[] words, int first, float yaw, float pitch) {
        return new Location(Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]), yaw, pitch);
    }

    private Block block(String[] words, int first) {
        return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
                Integer.parseInt(words[first + 2]));
    }
}
