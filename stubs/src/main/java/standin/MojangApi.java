// Stand-in for the Mojang API (a sign-in service): names, UUIDs and signed skins from an accounts file.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

public final class MojangApi {

    /** Serves the accounts of the file, one a line: name uuid [skin-url]. */
    public static HttpServer start(int port, Path accounts) throws Exception {
        List<String[]> lines = Files.readAllLines(accounts).stream().map(l -> l.strip().split(" +")).toList();
        Signature signer = Signature.getInstance("SHA1withRSA");
        // Signs with a fresh random RSA key on each start, unlike Mojang, whose signatures check
        // against one published key.
        signer.initSign(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // /users/profiles/minecraft/<name> and /session/minecraft/profile/<uuid>: 200 with JSON, else 204.
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            int field = uri.getPath().startsWith("/session/") ? 1 : 0;
            String last = uri.getPath().replaceAll(".*/", "");
            String[] account = lines.stream().filter(a -> a[field].equalsIgnoreCase(last)).findFirst().orElse(null);
            if (account == null) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            Map<String, Object> body = new HashMap<>(Map.of("id", account[1], "name", account[0]));
            List<Map<String, String>> properties = new ArrayList<>();
            if (field == 1) body.put("properties", properties);
            if (field == 1 && account.length > 2) {
                // The encoded JSON holds only the skin URL, while Mojang's value also carries a
                // timestamp, the profile id and the profile name.
                String value = Base64.getEncoder().encodeToString(
                        new Gson().toJson(Map.of("textures", Map.of("SKIN", Map.of("url", account[2])))).getBytes(UTF_8));
                Map<String, String> property = new HashMap<>(Map.of("name", "textures", "value", value));
                if ("unsigned=false".equals(uri.getQuery())) {
                    try {
                        signer.update(value.getBytes(UTF_8));
                        property.put("signature", Base64.getEncoder().encodeToString(signer.sign()));
                    } catch (SignatureException e) {
                        throw new IOException(e);
                    }
                }
                properties.add(property);
            }
            byte[] bytes = new Gson().toJson(body).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }
}
