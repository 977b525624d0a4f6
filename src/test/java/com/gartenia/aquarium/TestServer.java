/*
 * Runs a JDK HttpServer on a free local port. The constructor starts it and sets the named system
 * property to its base URL. One handler for every path records each request in a queue and answers
 * from a per-path table that answer() fills; next() takes requests from the queue in arrival
 * order, and close() stops the server.
 */
package com.gartenia.aquarium;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// A server on this machine that the system property points at: answers by path and keeps what it was sent.
final class TestServer implements AutoCloseable {

    /**
     * line is the method plus the full URI including the query, such as "GET /me?access_token=T";
     * body holds the raw bytes and is empty when nothing was sent.
     */
    static final class Request {
        String line;
        byte[] body;
    }

    private final HttpServer http;
    /**
     * Path to {status, body}. Concurrent collections, because the handler runs on the server's
     * thread while the test thread adds answers and reads requests.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();

    TestServer(String property) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            Request request = new Request();
            request.line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            // The whole request body is read before the answer is sent.
            request.body = exchange.getRequestBody().readAllBytes();
            requests.add(request);
            // The lookup uses the path alone, so the query does not matter. Paths with no answer
            // get 404 with an error JSON.
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, "{\"error\":\"no such path\"}"});
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // For sendResponseHeaders, -1 means no body, so an empty answer sends none; otherwise
            // the exact byte length is given.
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        // The URL ends in a slash, and it is only set here, so code must read the property after
        // construction.
        System.setProperty(property, "http://localhost:" + http.getAddress().getPort() + "/");
    }

    TestServer answer(String path, int status, String body) {
        // A later answer for the same path replaces the earlier one, so a test can change what a
        // path returns partway through. It returns this so that calls can be chained.
        answers.put(path, new Object[] {status, body});
        return this;
    }

    // the next request, or null when none comes within five seconds
    Request next() throws InterruptedException {
        return requests.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void close() {
        // Waits up to one second for exchanges in progress; the system property is left pointing
        // at the stopped port.
        http.stop(1);
    }
}
