/*
 * Runs a command line on behalf of an online player named by the first argument and tells the
 * sender whether that player's dispatch found the command. Fewer than two arguments return false,
 * so the sender gets the usage. Any output of the proxied command itself goes to the player, not
 * to the sender.
 */
package com.dallafen.commandproxy;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * /asplayer &lt;player&gt; &lt;command...&gt;: the online player runs the command.
 */
public final class AsPlayerCommand implements CommandExecutor {

    private final CommandProxyPlugin plugin;

    public AsPlayerCommand(CommandProxyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender src, @NotNull Command cmd,
                             @NotNull String label, @NotNull String[] args) {

        // false makes the server send the usage from plugin.yml.
        if (args.length < 2) {
            return false;
        }

        // A null result means no online player has that name; the method returns true so that no
        // usage is sent after the reply.
        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            src.sendMessage("Player not online: " + args[0]);
            return true;
        }

        // Rejoins the words after the name with single spaces, so "asplayer Steve say hi" runs
        // "say hi". Stripping one leading slash keeps the reply from showing "//".
        String line = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        src.sendMessage(target.performCommand(line)
                ? "Ran as " + target.getName() + ": /" + line
                : "Unknown command: /" + line);
        return true;
    }
}
