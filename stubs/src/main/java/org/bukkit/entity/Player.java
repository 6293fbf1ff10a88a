// Stand-in for Bukkit's Player: an online player who runs commands as itself.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public record Player(Server server, String name) implements CommandSender {

    public String getName() {
        return name;
    }

    public boolean performCommand(String line) {
        return server.dispatchCommand(this, line);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
