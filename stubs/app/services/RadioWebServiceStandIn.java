// Stand-in for the radio web service, a server that can't be had here; written for this project.
package app.services;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves GET /countries, /countries/&lt;code&gt;/(regions|channels|podcast-episodes) and /privacy-policy from
 * stubs/radio-web-service.json on the loopback address; 404 for anything else.
 */
public final class RadioWebServiceStandIn {

    private RadioWebServiceStandIn() {
    }

    /** Starts the server at this port, once per JVM (test sandboxes share the JVM). */
    public static synchronized void start(final int port) {
        if (System.getProperty(RadioWebServiceStandIn.class.getName()) != null)
            return;
        try {
            final JSONObject data = new JSONObject(new String(
                    Files.readAllBytes(Paths.get("stubs/radio-web-service.json")), StandardCharsets.UTF_8));
            final HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                final String[] path = exchange.getRequestURI().getPath().split("/");
                final JSONObject country = path.length == 4 && path[1].equals("countries")
                        ? data.optJSONObject(path[2]) : null;
                final Object body = path.length == 2 && (path[1].equals("countries")
                        || path[1].equals("privacy-policy")) ? data.opt(path[1])
                        : country == null ? null : country.opt(path[3]);
                final byte[] bytes = (body == null ? "Not found" : body.toString()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type",
                        (body instanceof JSONArray ? "application/json" : "text/html") + "; charset=utf-8");
                exchange.sendResponseHeaders(
                        body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(RadioWebServiceStandIn.class.getName(), "started");
    }
}
