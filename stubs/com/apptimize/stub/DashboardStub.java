// Stand-in for the visual editor's dashboard: prints each message it receives and answers with its next queued command.
package com.apptimize.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** Commands queued with {@link #command} go out one per message received; received messages are kept in {@link #received}. */
public class DashboardStub {
    private final HttpServer server;
    private final Queue<JSONObject> commands = new ConcurrentLinkedQueue<>();
    public final List<String> received = new CopyOnWriteArrayList<>();

    public DashboardStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("dashboard received: " + body);
            received.add(body);
            JSONObject command = commands.poll();
            byte[] answer = command == null ? new byte[0] : command.toString().getBytes(StandardCharsets.UTF_8);
            if (command != null) {
                System.out.println("dashboard sends: " + command);
            }
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void command(JSONObject command) {
        commands.add(command);
    }

    public void stop() {
        server.stop(0);
    }
}
