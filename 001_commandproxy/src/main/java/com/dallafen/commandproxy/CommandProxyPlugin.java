/*
 * Bukkit plugin entry point that hands the asplayer command to AsPlayerCommand once the plugin is
 * enabled.
 */
package com.dallafen.commandproxy;

import org.bukkit.plugin.java.JavaPlugin;

public final class CommandProxyPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // Bukkit's getCommand returns null unless asplayer is declared in plugin.yml.
        getCommand("asplayer").setExecutor(new AsPlayerCommand(this));
        getLogger().info("CommandProxy enabled");
    }

}
