/*
 * Stand-in for the app's server (www.appserver.example), which can't be had here. It listens on
 * this machine only (127.0.0.1) and serves, from the song list file and the versions it is given,
 * the version file /wlversfr.php (the list's MD5 hex, the app version in 4 digits, "|", the list
 * version in 5 digits) and the list itself, /0099kt_database.aes. The app reaches it as its HTTP
 * proxy.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppServer {
    private final HttpServer server;

    public AppServer(final File database, final int appVersion, final int databaseVersion) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wlversfr.php", exchange -> {
            byte[] list = Files.readAllBytes(database.toPath());
            String answer = md5Hex(list) + String.format("%04d|%05d", appVersion, databaseVersion);
            send(exchange, answer.getBytes(StandardCharsets.US_ASCII));
        });
        server.createContext("/0099kt_database.aes", exchange -> send(exchange, Files.readAllBytes(database.toPath())));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
