/*
 * Stand-in for the app's server (www.appserver.example), which can't be had here. It listens on
 * this machine only (127.0.0.1) and serves, from the song list file and the versions it is given,
 * the version file /wlversfr.php (the list's MD5 hex, the app version in 4 digits, "|", the list
 * version in 5 digits) and the list itself, /0099kt_database.aes. It speaks HTTPS with the key in
 * the build's trust store (javax.net.ssl.trustStore, made by keytool for www.appserver.example),
 * and the app reaches it as its HTTP proxy: each CONNECT is tunnelled to the HTTPS server.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    private final HttpsServer server;
    private final ServerSocket proxy;

    public AppServer(final File database, final int appVersion, final int databaseVersion) throws Exception {
        this(exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] list = Files.readAllBytes(database.toPath());
            if (path.equals("/wlversfr.php"))
                send(exchange, (md5Hex(list) + String.format("%04d|%05d", appVersion, databaseVersion)).getBytes(StandardCharsets.US_ASCII));
            else if (path.equals("/0099kt_database.aes"))
                send(exchange, list);
            else
                exchange.sendResponseHeaders(404, -1);
        });
    }

    /** Serves each request with the given handler. */
    public AppServer(HttpHandler handler) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", handler);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }).start();
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException closed) {
            // already closed
        }
        server.stop(0);
    }

    /** Answers the client's CONNECT request, then passes the bytes both ways to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            int lastFour = 0;
            while (lastFour != 0x0d0a0d0a) {
                int b = in.read();
                if (b < 0)
                    return;
                lastFour = lastFour << 8 | b;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(to.getOutputStream());
                    to.shutdownOutput();
                } catch (IOException closed) {
                    // the tunnel is closed
                }
            }).start();
            to.getInputStream().transferTo(from.getOutputStream());
        } catch (IOException closed) {
            // the tunnel is closed
        }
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
