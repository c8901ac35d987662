package org.bukkit.plugin.java;

import java.util.logging.Logger;

/** Stand-in for Bukkit's JavaPlugin: a plug-in's logger and the hooks that enable and disable it. */
public abstract class JavaPlugin {

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    public Logger getLogger() {
        return logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
