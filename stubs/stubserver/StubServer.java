/*
 * A stub server standing in for the coinmarketcap v1 ticker, fixer.io latest rates and CoinDesk
 * mapi/posts.json, serving its own data file (stub-data.json) so the app can run without internet.
 *
 *   GET .../ticker/?limit=N&convert=X   coins sorted by rank, at most N (default 100); with X not
 *                                       USD each gets price_<x> = price_usd * usdRates[X]
 *   GET .../latest?base=X               rates for base X (default USD), from usdRates; unknown X: 422
 *   GET .../mapi/posts.json?pos=P&numposts=N   N posts (default 10) from position P (default 0)
 *   anything else                       404
 *
 * The data file is read from the system property "stub.data", else from
 * stubs/stubserver/stub-data.json relative to the working directory, once at start.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves canned JSON over a JDK HttpServer bound to the loopback address. start reads the data
 * file once and keeps its coins, usdRates and posts sections in fields. Every request then goes
 * through handle, which picks a responder by path suffix and writes its JSON with a fixed content
 * type. The fields are only read after start, and ticker and posts deep-copy what they return.
 */
public final class StubServer {

    private static final String DEFAULT_DATA = "stubs/stubserver/stub-data.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonArray coins;
    private final JsonObject usdRates;
    private final JsonArray posts;

    private StubServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.coins = data.getAsJsonArray("coins");
        this.usdRates = data.getAsJsonObject("usdRates");
        this.posts = data.getAsJsonArray("posts");
    }

    public static StubServer start(int port) {
        try {
            Path path = Path.of(System.getProperty("stub.data", DEFAULT_DATA));
            JsonObject data;
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                data = GSON.fromJson(reader, JsonObject.class);
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer stub = new StubServer(http, data);
            http.createContext("/", stub::handle);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(stub.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JsonElement body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 404;
            body = error("Not found");
        } else if (path.endsWith("/ticker/") || path.endsWith("/ticker")) {
            body = ticker(intParam(query, "limit", 100), query.get("convert"));
        } else if (path.endsWith("/latest")) {
            String base = query.getOrDefault("base", "USD").toUpperCase(Locale.ROOT);
            body = usdRates.has(base) ? latest(base) : error("Invalid base");
            status = usdRates.has(base) ? 200 : 422;
        } else if (path.endsWith("/mapi/posts.json")) {
            body = posts(intParam(query, "pos", 0), intParam(query, "numposts", 10));
        } else {
            status = 404;
            body = error("Not found");
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonArray ticker(int limit, String convert) {
        List<JsonObject> sorted = new ArrayList<>();
        coins.forEach(c -> sorted.add(c.getAsJsonObject()));
        sorted.sort(Comparator.comparingInt(c -> Integer.parseInt(c.get("rank").getAsString())));
        String code = convert == null ? "USD" : convert.toUpperCase(Locale.ROOT);
        JsonArray result = new JsonArray();
        for (JsonObject coin : sorted.subList(0, Math.min(Math.max(limit, 0), sorted.size()))) {
            JsonObject copy = coin.deepCopy();
            if (!code.equals("USD") && usdRates.has(code)) {
                BigDecimal price = new BigDecimal(coin.get("price_usd").getAsString())
                        .multiply(usdRates.get(code).getAsBigDecimal());
                // Only price_<x> is added here; the coinmarketcap v1 ticker also added
                // 24h_volume_<x> and market_cap_<x> fields for a convert currency.
                copy.addProperty("price_" + code.toLowerCase(Locale.ROOT),
                        price.stripTrailingZeros().toPlainString());
            }
            result.add(copy);
        }
        return result;
    }

    private JsonObject latest(String base) {
        double baseRate = usdRates.get(base).getAsDouble();
        JsonObject rates = new JsonObject();
        for (String code : usdRates.keySet()) {
            if (!code.equals(base)) {
                rates.addProperty(code, usdRates.get(code).getAsDouble() / baseRate);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("base", base);
        // The date is always today's, whatever day the rates in the data file describe, unlike
        // fixer.io, which reports the date of the rates it returns.
        result.addProperty("date", LocalDate.now().toString());
        result.add("rates", rates);
        return result;
    }

    private JsonArray posts(int pos, int count) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(pos, 0); i < posts.size() && result.size() < count; i++) {
            result.add(posts.get(i).deepCopy());
        }
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("error", message);
        return result;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }
}
