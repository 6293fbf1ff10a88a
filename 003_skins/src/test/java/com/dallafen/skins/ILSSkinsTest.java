package com.dallafen.skins;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.*;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.sun.net.httpserver.HttpServer;
import org.bukkit.Server;
import org.bukkit.event.*;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.junit.jupiter.api.*;
import standin.MojangApi;

public final class ILSSkinsTest implements Listener {

    /**
     * Static so the port chosen by the first start survives across test instances and keeps the
     * URLs already set valid.
     */
    private static int port;
    private HttpServer mojang;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        mojang = MojangApi.start(port, Path.of("../stubs/accounts.txt"));
        // Port 0 asks for a free port, and this happens only on the first start.
        if (port == 0) {
            port = mojang.getAddress().getPort();
            System.setProperty("ilsskins.uuidApi", "http://localhost:" + port + "/users/profiles/minecraft/");
            System.setProperty("ilsskins.profileApi", "http://localhost:" + port + "/session/minecraft/profile/");
        }
        server = new Server("target/classes");
    }

    @AfterEach
    void stop() {
        mojang.stop(0);
    }

    private List<ProfileProperty> login(String name) {
        return server.login(name).getPlayerProfile().getProperties();
    }

    @Test
    void knownNameGetsSignedTexturesAndKeepsOfflineUuid() {
        AsyncPlayerPreLoginEvent event = server.login("Steve");
        ProfileProperty textures = event.getPlayerProfile().getProperties().get(0);
        // The id stays the offline UUID built from the name, not the account's id.
        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(UTF_8)), event.getPlayerProfile().getId());
        assertEquals("textures", textures.name());
        assertNotNull(textures.signature());
    }

    @Test
    void defaultSkinCacheAndRefusedLogin() {
        assertTrue(login("Plain").isEmpty());
        assertTrue(login("Nobody").isEmpty());
        login("Alex");
        mojang.stop(0);
        // With the API stopped, "ALEX" still gets one property, so the textures from the earlier
        // "Alex" login are served from a cache whose key ignores case.
        assertEquals(1, login("ALEX").size());
        // Herobrine was never looked up before, and with the API down it gets no properties.
        assertTrue(login("Herobrine").isEmpty());
        // From here on, this test's handler refuses every login.
        server.getPluginManager().registerEvents(this, null);
        // A refused login gets nothing even for a cached name, so the plug-in adds no textures
        // once an earlier handler has kicked the player.
        assertTrue(login("Alex").isEmpty());
    }

    /**
     * LOWEST puts this handler first in the stub's sorted list, ahead of handlers with a higher
     * priority.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void refuse(AsyncPlayerPreLoginEvent event) {
        event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
    }
}
