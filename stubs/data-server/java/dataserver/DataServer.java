/*
 * Stand-in for the app's two servers, which can't be had here: the ads data host and the
 * store-location service. It serves the files under stubs/data-server/www/ by their path and answers
 * GET /store/location?name=<chain> with that chain's stores from www/stores.json, on 127.0.0.1.
 * Starting it also sends every http and https URL of this JVM for those two hosts to it, path and
 * query kept; any other host is unknown, as it would be on the network.
 */
package dataserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataServer implements HttpHandler {

    /** Where the URL handlers look for the port of the server started last. */
    private static final String PORT_PROPERTY = "dataserver.port";
    private static final File WWW = new File("stubs/data-server/www").getAbsoluteFile();
    private static final List<String> HOSTS = Arrays.asList("data-host.example", "store-service.example");

    private final HttpServer server;
    /** The paths asked for, in order; the server's threads add while a test reads. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private DataServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
    }

    public static DataServer start() throws IOException {
        routeUrlsHere();
        return new DataServer();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = null;
        if (path.equals("/store/location")) {
            String chain = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^name=", ""), "UTF-8");
            ObjectMapper om = new ObjectMapper();
            List<Map<String, Object>> stores = new ArrayList<>();
            for (Map<String, Object> store : (List<Map<String, Object>>) om.readValue(new File(WWW, "stores.json"), List.class)) {
                if (chain.equals(store.get("name"))) {
                    stores.add(store);
                }
            }
            body = om.writeValueAsString(stores).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(WWW, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(WWW.getPath())) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /**
     * Installs, once per JVM, a handler factory that opens every http and https URL of the two hosts on this server.
     * The base URL is made first, so it keeps the JDK's own http handler.
     */
    private static void routeUrlsHere() throws IOException {
        final URL base = new URL("http://127.0.0.1/");
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!protocol.equals("http") && !protocol.equals("https")) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            if (!HOSTS.contains(url.getHost())) {
                                throw new UnknownHostException(url.getHost());
                            }
                            return new URL(base, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + url.getFile()).openConnection();
                        }
                    };
                }
            });
        } catch (Error alreadyInstalled) {
            // An earlier start installed it; it reads the port of the server started last
        }
    }
}
