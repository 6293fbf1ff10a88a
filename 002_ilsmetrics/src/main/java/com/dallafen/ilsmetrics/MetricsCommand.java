/*
 * Handles /ilsmetrics add|set <key> <value>. It checks the argument count, the operation, the key
 * shape and the number in that order, stopping at the first failure. It then forwards the
 * operation to the shared MetricSender and echoes the result back to the caller.
 */
package com.dallafen.ilsmetrics;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * /ilsmetrics コマンド。
 *  - /ilsmetrics add &lt;key&gt; &lt;value&gt;
 *  - /ilsmetrics set &lt;key&gt; &lt;value&gt;
 * key は "metric" または "game.metric" 形式。
 */
public final class MetricsCommand implements CommandExecutor {

    private static final String USAGE = "Usage: /ilsmetrics <add|set> <game>.<metric> <value>";

    private final MetricSender sender;

    public MetricsCommand(MetricSender sender) {
        this.sender = sender;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender src, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        // Every path returns true, so Bukkit never prints the plugin.yml usage text; this class
        // sends its own message instead.
        if (args.length != 3) {
            src.sendMessage(USAGE);
            return true;
        }

        boolean isAdd = args[0].equalsIgnoreCase("add");
        boolean isSet = args[0].equalsIgnoreCase("set");
        if (!isAdd && !isSet) {
            src.sendMessage(USAGE);
            return true;
        }

        String rawKey = args[1];
        // Only empty keys and a dot at either end are rejected, so inner dots such as a.b.c still
        // pass.
        if (rawKey.isEmpty() || rawKey.startsWith(".") || rawKey.endsWith(".")) {
            src.sendMessage("Invalid key. <metric> または <game>.<metric>（例: win / mygame.score）");
            return true;
        }

        double value;
        try {
            // parseDouble also accepts strings such as "NaN", "Infinity" and "1e3".
            value = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            src.sendMessage("Value must be a number (整数/小数。負値はaddで可)");
            return true;
        }

        String op = isAdd ? "add" : "set";
        sender.send(op, rawKey, value);

        String ack = isAdd
                ? "[ILSMetrics] " + rawKey + " += " + format(value)
                : "[ILSMetrics] " + rawKey + " = " + format(value);
        src.sendMessage(ack);
        return true;
    }

    private static String format(double v) {
        // Whole values print without a decimal, so 5.0 becomes "5" and 2.5 stays "2.5". Infinity
        // fails the check because rint returns it unchanged, and NaN never equals itself.
        if (v == Math.rint(v) && !Double.isInfinite(v)) {
            return Long.toString((long) v);
        }
        return Double.toString(v);
    }
}
