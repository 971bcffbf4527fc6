// Stand-in for the SDK's web service: a local HTTP server that serves a metadata JSON file and accepts result uploads.
package com.apptimize.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers a GET with the metadata file it was given and a POST (an upload) with an empty JSON object;
 * it prints each request it receives and keeps it in {@link #received}.
 */
public class MetadataServer implements AutoCloseable {
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public MetadataServer(Path metadataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body);
            System.out.println("[stub] " + request);
            received.add(request);
            byte[] reply = "GET".equals(exchange.getRequestMethod())
                    ? Files.readAllBytes(metadataFile) : "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** The address to give the SDK as its server URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("[stub] serving " + args[0] + " at " + new MetadataServer(Paths.get(args[0])).url());
    }
}
