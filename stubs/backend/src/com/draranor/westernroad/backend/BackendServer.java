/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine that
 * answers the calls the app builds from Config. Loyalty calls come as <base>api/?opname=...; ordering
 * calls as JSON POSTs to <base>v2/?opname=...; points transactions under <base>api/v4/; menu pages and
 * images under <base>files/; the app store's page of a package, with its newest version, under
 * <base>store/apps/details?id=<package>. Replies are UTF-8 JSON in the envelope the app reads:
 * {"Response": "Done" | a failure word, "Value": ...}. Its data live in Store.
 */
package com.draranor.westernroad.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** What one call carries: its query and form parameters, its JSON body (or null), its headers. */
    public static class Call {
        public final Map<String, String> params;
        public final JsonObject body;
        public final HttpExchange exchange;

        Call(Map<String, String> params, JsonObject body, HttpExchange exchange) {
            this.params = params;
            this.body = body;
            this.exchange = exchange;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        public String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** The address the app reached this server at, for links that point back here. */
        public String base() {
            return "http://" + header("Host") + "/";
        }

        /** The address of a file this server serves under files/, by its name. */
        public String file(JsonElement name) {
            return base() + "files/" + name.getAsString();
        }
    }

    public final Store store;
    private final HttpServer server;
    private final Path files;

    public BackendServer(Store store, Path dataDir, int port) throws IOException {
        this.store = store;
        this.files = dataDir.resolve("files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        LoyaltyApi loyalty = new LoyaltyApi(store);
        OrderingApi ordering = new OrderingApi(store);
        server.createContext("/api/", exchange -> handle(exchange, loyalty::answer));
        server.createContext("/api/v4/", exchange -> handle(exchange, ordering::points));
        server.createContext("/v2/", exchange -> handle(exchange, ordering::answer));
        server.createContext("/files/", this::serveFile);
        server.createContext("/store/apps/details", this::serveStorePage);
    }

    /** Starts a server on the given port (0 takes a free one), with the data of dataDir. */
    public static BackendServer start(Path dataDir, int port) throws IOException {
        BackendServer backend = new BackendServer(Store.load(dataDir), dataDir, port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseURL() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A refusal sent with an HTTP error status, its body {"statusCode", "responseMessage"}. */
    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        JsonElement answer(Call call) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        JsonElement reply;
        int status = 200;
        try {
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = null;
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                body = JsonParser.parseString(text).getAsJsonObject();
            } else if (!text.isEmpty()) {
                params.putAll(query(text));
            }
            store.log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + loggable(params));
            reply = handler.answer(new Call(params, body, exchange));
        } catch (HttpError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("statusCode", e.status);
            error.addProperty("responseMessage", e.getMessage());
            reply = error;
        } catch (Exception e) {
            reply = envelope("Failed", e.toString());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody(); InputStream in = Files.newInputStream(file)) {
            in.transferTo(out);
        }
    }

    /** The store's page of a known package, giving its newest version (catalog.json's LatestAppVersion). */
    private void serveStorePage(HttpExchange exchange) throws IOException {
        JsonElement version = store.catalog.getAsJsonObject("LatestAppVersion").get(query(exchange.getRequestURI().getRawQuery()).get("id"));
        if (version == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] page = ("<html><body><div itemprop=\"softwareVersion\">" + version.getAsString() + "</div></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    /** The call's parameters for the log, with secrets masked. */
    private static Map<String, String> loggable(Map<String, String> params) {
        Map<String, String> shown = new LinkedHashMap<>(params);
        shown.replaceAll((key, value) -> key.toLowerCase().contains("password") || key.toLowerCase().contains("pin") ? "***" : value);
        return shown;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static JsonObject envelope(String response, Object value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Response", response);
        if (value instanceof JsonElement) {
            reply.add("Value", (JsonElement) value);
        } else {
            reply.addProperty("Value", value == null ? null : value.toString());
        }
        return reply;
    }

    /** Starts the server on the port of the setting backend.port (default 8088) and keeps it running. */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("backend.port", "8088"));
        BackendServer backend = start(Paths.get(System.getProperty("backend.data", "stubs/backend/data")), port);
        System.out.println("Backend stand-in answering at " + backend.baseURL() + "api/?opname=...");
        Thread.currentThread().join();
    }
}
