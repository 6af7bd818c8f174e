/*
 * Serves every path of a loopback HTTP server from one handler. The handler records the method,
 * query, content type and body of the latest request, then replies with the status and answer that
 * the test set beforehand.
 */
package com.dorratra.mpay2park.enforcement;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An HTTP server on 127.0.0.1 that keeps the last request and answers what the test sets. */
public class LocalServer {
    /**
     * Volatile because the server's own thread writes these fields, while the test reads and sets
     * them from its thread.
     */
    public volatile String method, query, body, contentType;
    public volatile int status = 200;
    public volatile String answer = "";
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // A length of 0, for an empty answer, makes the server send a chunked response with no
            // content.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
