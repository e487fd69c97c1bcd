/*
 * Stand-in for the EC API server, which can't be had here: answers GET /events on this machine with
 * its events file, read anew at each request.
 */
package com.dorrono.ecsdk.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ECApiServer {

    public static HttpServer start(int port, Path events) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/events", exchange -> {
            byte[] body = Files.readAllBytes(events);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(8099, Paths.get(args.length > 0 ? args[0] : "stubs/events.json"));
    }
}
