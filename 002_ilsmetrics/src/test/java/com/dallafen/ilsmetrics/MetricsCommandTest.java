/*
 * Binds a loopback UDP socket on a free port and points the port property at it before the server
 * loads the plug-in. Each test then runs ilsmetrics lines from a recording console and reads the
 * datagrams back. It checks both the wire format and the console replies.
 */
package com.dallafen.ilsmetrics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.net.*;
import java.util.*;

import org.bukkit.Server;
import org.junit.jupiter.api.*;

final class MetricsCommandTest {

    private final List<String> console = new ArrayList<>();
    private DatagramSocket statsd;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        statsd = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // With a two-second timeout, receive throws instead of blocking forever, and the bad-input
        // test depends on that to show nothing was sent.
        statsd.setSoTimeout(2000);
        // Set before new Server, so a sender built while the plug-in loads targets this socket.
        System.setProperty("ilsmetrics.port", String.valueOf(statsd.getLocalPort()));
        server = new Server("target/classes");
    }

    private String received() throws Exception {
        // receive cuts any datagram longer than 512 bytes, which is ample for these lines.
        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        statsd.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), UTF_8);
    }

    @Test
    void addSendsCounterAndSetSendsGauge() throws Exception {
        for (String line : List.of("add mygame.score 5", "set players 2.5", "set mygame.players -3")) {
            server.dispatchCommand(console::add, "ilsmetrics " + line);
        }
        // The wire value is a double, so 5 arrives as 5.0 while the console reply shows 5.
        assertEquals("mygame.score:5.0|c", received());
        assertEquals("players:2.5|g", received());
        assertEquals("mygame.players:0|g\nmygame.players:-3.0|g", received());
        assertEquals(List.of("[ILSMetrics] mygame.score += 5", "[ILSMetrics] players = 2.5",
                "[ILSMetrics] mygame.players = -3"), console);
    }

    @Test
    void badInputIsAnsweredAndSendsNothing() {
        // Each line is wrong in one way: a missing value, an unknown op, a key starting with a
        // dot, a key ending with a dot, or a non-numeric value.
        for (String line : List.of("add score", "inc score 1", "add .score 1", "set mygame. 1", "add score x")) {
            server.dispatchCommand(console::add, "ilsmetrics " + line);
        }
        assertThrows(SocketTimeoutException.class, this::received);
        // Each bad line gets exactly one reply, and none of the replies carries the success
        // prefix.
        assertEquals(5, console.size());
        assertTrue(console.stream().noneMatch(reply -> reply.startsWith("[ILSMetrics]")));
    }
}
