/*
 * Loads the plug-in from target/classes into the stub server with Steve logged in, then runs
 * asplayer lines from a console that records its replies and checks those replies for the success
 * path and each failure path.
 */
package com.dallafen.commandproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.*;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

final class AsPlayerCommandTest {

    private final List<String> console = new ArrayList<>();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server("target/classes");
        server.login("Steve");
    }

    @Test
    void playerRunsTheCommandAsItself() {
        // The proxied command's usage goes to Steve, its sender, not to the console.
        server.dispatchCommand(console::add, "asplayer steve /asplayer");
        // Lower-case "steve" still finds the player, and the reply uses the name as stored at
        // login.
        assertEquals(List.of("Ran as Steve: /asplayer"), console);
    }

    @Test
    void offlinePlayerUnknownCommandAndMissingArguments() {
        // Nobody is offline, nosuch is not a command, and a single argument makes onCommand return
        // false, which sends the plugin.yml usage.
        for (String line : List.of("asplayer Nobody asplayer", "asplayer Steve nosuch", "asplayer Steve")) {
            server.dispatchCommand(console::add, line);
        }
        assertEquals(List.of("Player not online: Nobody", "Unknown command: /nosuch",
                "/asplayer <player> <command...>"), console);
    }
}
