/*
 * Stand-in for the citizen server that the desk app (zennoRio) posts each card to through
 * org.example.CongDanAPI: a small HTTP server that keeps the posted records in memory, one per
 * socccd. It is not the real server.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CitizenServer {

    private final Map<String, JsonObject> records = new ConcurrentHashMap<>();
    private final HttpServer server;

    public CitizenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/congdan", this::post);
        server.start();
    }

    /** Takes one CongDanDTO as JSON and answers a CongDanResponse. */
    private void post(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject record = JsonParser.parseReader(body).getAsJsonObject();
            List<String> missing = new ArrayList<>();
            for (String field : new String[]{"socccd", "ten"}) {
                JsonElement value = record.get(field);
                if (value == null || value.isJsonNull() || value.getAsString().isBlank()) {
                    missing.add(field);
                }
            }
            if (missing.isEmpty()) {
                String socccd = record.get("socccd").getAsString();
                records.put(socccd, record);
                JsonElement photo = record.get("hinhanh");
                System.out.println("Kept citizen " + socccd + " " + record.get("ten").getAsString() + " ("
                        + record.size() + " fields, photo " + (photo == null || photo.isJsonNull() ? 0 : photo.getAsString().length())
                        + " Base64 characters)");
                answer.addProperty("success", true);
            } else {
                answer.addProperty("success", false);
                answer.addProperty("error", "missing " + String.join(", ", missing));
            }
        } catch (RuntimeException e) {
            answer.addProperty("success", false);
            answer.addProperty("error", "not a citizen record: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public Map<String, JsonObject> getRecords() {
        return records;
    }

    public void stop() {
        server.stop(0);
    }

    /** Listens on localhost, port from the system property congdan.port (default 8080). */
    public static void main(String[] args) throws IOException {
        CitizenServer server = new CitizenServer(Integer.getInteger("congdan.port", 8080));
        System.out.println("Citizen server at http://localhost:" + server.getPort() + "/congdan");
    }
}
