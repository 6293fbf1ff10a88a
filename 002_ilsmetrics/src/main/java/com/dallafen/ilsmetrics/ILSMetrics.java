/*
 * Bukkit plugin entry point: onEnable creates one MetricSender and passes it to the /ilsmetrics
 * executor, and onDisable closes that same instance.
 */
package com.dallafen.ilsmetrics;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ILSMetrics extends JavaPlugin {

    private MetricSender sender;

    @Override
    public void onEnable() {
        // サーバー起動時にメトリクス送信クライアントを初期化
        sender = new MetricSender(getLogger());
        // /ilsmetrics コマンドを登録
        PluginCommand cmd = getCommand("ilsmetrics");
        // getCommand returns null when plugin.yml has no such entry, and the plugin then stays
        // enabled with no command.
        if (cmd != null) {
            cmd.setExecutor(new MetricsCommand(sender));
        } else {
            getLogger().warning("command 'ilsmetrics' not defined in plugin.yml");
        }
    }

    @Override
    public void onDisable() {
        // 終了時にクライアントを閉じる
        if (sender != null) {
            sender.close();
            // Clearing the field makes a second onDisable skip close.
            sender = null;
        }
    }
}
