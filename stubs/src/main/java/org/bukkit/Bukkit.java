package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Bukkit's static access to the running server: hands out the parts of the stand-in
 * server that is running in this process.
 */
public final class Bukkit {

    private static PluginManager pluginManager;
    private static BukkitScheduler scheduler;
    private static World world;

    private Bukkit() {}

    /** Stand-in only: the parts of a newly started server, replacing those of an earlier one. */
    public static void setServer(PluginManager plugins, BukkitScheduler tasks, World only) {
        pluginManager = plugins;
        scheduler = tasks;
        world = only;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** The stand-in server has one world. */
    public static List<World> getWorlds() {
        return List.of(world);
    }
}
