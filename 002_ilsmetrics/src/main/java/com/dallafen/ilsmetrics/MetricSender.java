/*
 * Sends one StatsD line per call over a UDP socket that is opened once in the constructor. The
 * target host and port come from system properties. The op "add" becomes a counter and every other
 * op becomes a gauge. Send failures are logged and dropped, so callers never see them. close
 * releases the socket, and send cannot be used after it.
 */
package com.dallafen.ilsmetrics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * StatsD client over UDP to -Dilsmetrics.host / -Dilsmetrics.port (localhost:8125).
 */
public final class MetricSender {

    private final Logger logger;
    private final InetSocketAddress daemon;
    private final DatagramSocket socket;

    public MetricSender(Logger logger) {
        this.logger = logger;
        // The properties are read only here, so a later change to them does not affect a sender
        // that already exists.
        this.daemon = new InetSocketAddress(System.getProperty("ilsmetrics.host", "localhost"),
                Integer.getInteger("ilsmetrics.port", 8125));
        try {
            this.socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void send(String op, String key, double value) {
        // A double is concatenated here, so send("add", "mygame.score", 5) yields
        // "mygame.score:5.0|c".
        String line = key + ":" + value + (op.equals("add") ? "|c" : "|g");
        // StatsD reads a signed gauge as a change, so a negative set first zeroes the gauge.
        if (op.equals("set") && value < 0) {
            // Both lines travel in one datagram separated by a newline, for example
            // "p:0|g\np:-3.0|g".
            line = key + ":0|g\n" + line;
        }
        byte[] data = line.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, daemon));
        } catch (IOException e) {
            logger.warning("StatsD send failed: " + e.getMessage());
        }
    }

    public void close() {
        socket.close();
    }
}
