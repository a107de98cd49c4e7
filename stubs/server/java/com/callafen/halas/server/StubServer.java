// Stand-in for the app's JSON-RPC server, which cannot be had here: it keeps users, sessions and measurements while it runs and reads its reference data from /server-data.json.
package com.callafen.halas.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the app's JSON-RPC POSTs on 127.0.0.1 and serves the article images scaled to the size
 * named in their URL (GET /media/{W}x{H}x{mode}_{file}, H 0 keeps the ratio).
 */
public class StubServer {
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)x(\\d+)x[a-z]*_(.+)");
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<Integer, JsonObject> cities = new LinkedHashMap<>();
    private final Map<Integer, String> places = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> socialUsers = new HashMap<>();
    private final List<Measure> measures = new ArrayList<>();
    private final Set<String> refused = new HashSet<>();
    private final Set<String> dropped = new HashSet<>();

    private StubServer(HttpServer http) {
        this.http = http;
        InputStream in = StubServer.class.getResourceAsStream("/server-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement c : data.getAsJsonArray("cities")) {
            cities.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
        }
        for (JsonElement p : data.getAsJsonArray("places")) {
            places.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject().get("name").getAsString());
        }
    }

    /**
     * Binds 127.0.0.1:port and returns the running server.
     */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Listening on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * From now on the method answers status 500 with a msgerror.
     */
    public synchronized void refuse(String method) {
        refused.add(method);
    }

    /**
     * From now on the method's connection closes with no reply, as when the network fails.
     */
    public synchronized void drop(String method) {
        dropped.add(method);
    }

    private synchronized boolean dropped(String method) {
        return dropped.contains(method);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                rpc(exchange);
            } else {
                media(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Every reply goes out as HTTP 200; failures carry a non-200 result.status and a msgerror.
     * Gson leaves out null members, so a missing city or summary entry is absent.
     */
    private void rpc(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement params = request.get("params");
        if (dropped(request.get("method").getAsString())) {
            return;
        }
        JsonObject result = new JsonObject();
        try {
            JsonElement answer = call(request.get("method").getAsString(),
                    params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject(),
                    exchange.getRequestHeaders().getFirst("Host"));
            result.addProperty("status", 200);
            result.add("data", answer);
        } catch (RpcError e) {
            result.addProperty("status", e.status);
            result.add("msgerror", e.errors);
        }
        JsonObject reply = new JsonObject();
        reply.add("id", request.get("id"));
        reply.add("result", result);
        send(exchange, 200, "application/json; charset=utf-8",
                new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange exchange) throws IOException {
        Matcher m = MEDIA.matcher(exchange.getRequestURI().getPath());
        InputStream in = m.matches() ? StubServer.class.getResourceAsStream("/media/" + m.group(3)) : null;
        if (in == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Nie znaleziono".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage source = ImageIO.read(in);
        int width = Integer.parseInt(m.group(1));
        int height = Integer.parseInt(m.group(2));
        if (height == 0) {
            height = Math.max(1, source.getHeight() * width / source.getWidth());
        }
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", bytes);
        send(exchange, 200, "image/png", bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JsonElement call(String method, JsonObject p, String host) throws RpcError {
        if (refused.contains(method)) {
            throw new RpcError(500).add(500, "Serwer odrzucił żądanie");
        }
        switch (method) {
            case "versionCheck":
                JsonObject version = new JsonObject();
                version.add("version", data.get("version"));
                return version;
            case "cityGetAll":
                return data.get("cities");
            case "articleGetAll":
                return articles(host);
            case "dictionarySourceGetAll":
                return data.get("sources");
            case "dictionaryPlaceGetAll":
                return data.get("places");
            case "userRegister":
                return register(str(p, "login"), str(p, "password"), str(p, "email"));
            case "userAuthorize":
                return authorize(str(p, "login"), str(p, "password"));
            case "userPasswordRetrive":
                for (User u : users) {
                    if (str(p, "email").equalsIgnoreCase(u.email)) {
                        return new JsonPrimitive(true);
                    }
                }
                throw new RpcError(400).add(10005, "Nie znaleziono konta z tym adresem e-mail");
            case "userAuthorizeSocial":
                User social = socialUsers.get(str(p, "token"));
                if (social == null) {
                    social = new User("Facebook " + (socialUsers.size() + 1), null, null);
                    socialUsers.put(str(p, "token"), social);
                    users.add(social);
                }
                return session(social);
            case "userMeasureAdd":
                return measureAdd(user(p), p.getAsJsonObject("measure"));
            case "userMeasureGetAll":
                return measureGetAll(user(p));
            case "rankSummary":
                JsonObject summary = new JsonObject();
                summary.add("city", top(cityRows(false)));
                summary.add("involve", top(cityRows(true)));
                summary.add("user", top(userRows(0)));
                return summary;
            case "rankSummaryCity":
                user(p);
                return rankSummaryCity(p.get("city").getAsInt());
            case "rankCities":
                user(p);
                return ranked(cityRows(false));
            case "rankCitiesInvolve":
                user(p);
                return ranked(cityRows(true));
            case "rankUsersWeekly":
                return rankUsersWeekly(user(p));
            default:
                throw new RpcError(400).add(10000, "Nieznana metoda: " + method);
        }
    }

    private JsonArray articles(String host) {
        JsonArray articles = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject().deepCopy();
            JsonArray media = new JsonArray();
            for (JsonElement file : article.getAsJsonArray("media")) {
                JsonObject m = new JsonObject();
                m.addProperty("path", "http://" + host + "/media/");
                m.add("file", file);
                media.add(m);
            }
            article.add("media", media);
            articles.add(article);
        }
        return articles;
    }

    private JsonObject register(String login, String password, String email) throws RpcError {
        RpcError error = new RpcError(400);
        for (User u : users) {
            if (u.login.equals(login)) {
                error.add(10003, "Ten login jest już zajęty");
            }
            if (email.equalsIgnoreCase(u.email)) {
                error.add(10004, "Ten adres e-mail jest już przypisany do innego konta");
            }
        }
        if (password.length() < 6) {
            error.add(10012, "Hasło musi mieć co najmniej 6 znaków");
        }
        if (error.errors.size() > 0) {
            throw error;
        }
        User user = new User(login, password, email);
        users.add(user);
        return session(user);
    }

    private JsonObject authorize(String login, String password) throws RpcError {
        for (User u : users) {
            if ((u.login.equals(login) || login.equalsIgnoreCase(u.email)) && password.equals(u.password)) {
                return session(u);
            }
        }
        throw new RpcError(400).add(10001, "Nieprawidłowy login lub hasło");
    }

    private JsonObject session(User user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        JsonObject authorize = new JsonObject();
        authorize.addProperty("session", session);
        return authorize;
    }

    private User user(JsonObject p) throws RpcError {
        User user = sessions.get(str(p, "session"));
        if (user == null) {
            throw new RpcError(401).add(10002, "Sesja wygasła, zaloguj się ponownie");
        }
        return user;
    }

    private JsonObject measureAdd(User user, JsonObject measure) {
        Measure added = new Measure(user, System.currentTimeMillis(), measure);
        boolean first = true;
        for (Measure m : measures) {
            if (m.user == user && m.date().substring(0, 10).equals(added.date().substring(0, 10))) {
                first = false;
            }
        }
        measures.add(added);
        JsonObject reply = new JsonObject();
        reply.addProperty("isFirstVoteToday", first);
        return reply;
    }

    private JsonArray measureGetAll(User user) {
        JsonArray list = new JsonArray();
        for (int i = measures.size() - 1; i >= 0; i--) {
            Measure m = measures.get(i);
            if (m.user == user) {
                JsonObject item = new JsonObject();
                item.addProperty("value", m.value());
                item.addProperty("date", m.date());
                JsonObject city = cities.get(m.city());
                item.addProperty("city", city == null ? null : city.get("name").getAsString());
                int place = m.measure.get("place").getAsInt();
                item.addProperty("name", place == 0 ? str(m.measure, "place_other") : places.get(place));
                list.add(item);
            }
        }
        return list;
    }

    private JsonObject rankSummaryCity(int cityId) throws RpcError {
        JsonObject city = cities.get(cityId);
        if (city == null) {
            throw new RpcError(404).add(10006, "Nie znaleziono miasta");
        }
        Map<User, int[]> sums = new LinkedHashMap<>();
        int count = 0;
        for (Measure m : measures) {
            if (m.city() == cityId) {
                count++;
                int[] sum = sums.containsKey(m.user) ? sums.get(m.user) : new int[2];
                sum[0] += m.value();
                sum[1]++;
                sums.put(m.user, sum);
            }
        }
        List<Row> rows = new ArrayList<>();
        for (Map.Entry<User, int[]> e : sums.entrySet()) {
            int average = Math.round((float) e.getValue()[0] / e.getValue()[1]);
            rows.add(new Row(e.getKey().login, average, new JsonPrimitive(average)));
        }
        int population = city.get("population").getAsInt();
        JsonObject stats = new JsonObject();
        stats.add("name", city.get("name"));
        stats.addProperty("measures", count);
        stats.addProperty("involve", perResident(count / (double) population));
        stats.addProperty("population", population);
        stats.add("users", ranked(rows));
        return stats;
    }

    private JsonObject rankUsersWeekly(User user) {
        JsonArray ranking = ranked(userRows(System.currentTimeMillis() - WEEK));
        JsonObject weekly = new JsonObject();
        weekly.add("users", ranking);
        for (JsonElement e : ranking) {
            if (e.getAsJsonObject().get("name").getAsString().equals(user.login)) {
                weekly.add("value", e.getAsJsonObject().get("value"));
                weekly.add("rank", e.getAsJsonObject().get("position"));
            }
        }
        weekly.addProperty("name", user.login);
        return weekly;
    }

    /**
     * Every city of the data file, scored by its measurements or by measurements per resident.
     */
    private List<Row> cityRows(boolean perResident) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Integer id : cities.keySet()) {
            counts.put(id, 0);
        }
        for (Measure m : measures) {
            if (counts.containsKey(m.city())) {
                counts.put(m.city(), counts.get(m.city()) + 1);
            }
        }
        List<Row> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JsonObject city = cities.get(e.getKey());
            String name = city.get("name").getAsString();
            if (perResident) {
                double score = e.getValue() / city.get("population").getAsDouble();
                rows.add(new Row(name, score, new JsonPrimitive(perResident(score))));
            } else {
                rows.add(new Row(name, e.getValue(), new JsonPrimitive(e.getValue())));
            }
        }
        return rows;
    }

    /**
     * Every user, scored by the measurements taken since the given time.
     */
    private List<Row> userRows(long since) {
        List<Row> rows = new ArrayList<>();
        for (User u : users) {
            int count = 0;
            for (Measure m : measures) {
                if (m.user == u && m.time >= since) {
                    count++;
                }
            }
            rows.add(new Row(u.login, count, new JsonPrimitive(count)));
        }
        return rows;
    }

    /**
     * Sorts by score, highest first (ties keep their order), as [{position, value, name}].
     */
    private static JsonArray ranked(List<Row> rows) {
        Collections.sort(rows, (a, b) -> Double.compare(b.score, a.score));
        JsonArray ranking = new JsonArray();
        for (Row row : rows) {
            JsonObject item = new JsonObject();
            item.addProperty("position", ranking.size() + 1);
            item.add("value", row.value);
            item.addProperty("name", row.name);
            ranking.add(item);
        }
        return ranking;
    }

    /**
     * The name of the best row, or null while no row scores above zero.
     */
    private static JsonObject top(List<Row> rows) {
        JsonObject best = null;
        double score = 0;
        for (Row row : rows) {
            if (row.score > score) {
                score = row.score;
                best = new JsonObject();
                best.addProperty("name", row.name);
            }
        }
        return best;
    }

    private static String perResident(double value) {
        return new DecimalFormat("0.########", DecimalFormatSymbols.getInstance(new Locale("pl"))).format(value);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static class User {
        final String login;
        final String password;
        final String email;

        User(String login, String password, String email) {
            this.login = login;
            this.password = password;
            this.email = email;
        }
    }

    /**
     * A measure as the app sent it (lat, lng, city, value, place, place_other, type, source,
     * source_other), with its user and time.
     */
    private static class Measure {
        final User user;
        final long time;
        final JsonObject measure;

        Measure(User user, long time, JsonObject measure) {
            this.user = user;
            this.time = time;
            this.measure = measure;
        }

        int city() {
            return measure.get("city").getAsInt();
        }

        int value() {
            return measure.get("value").getAsInt();
        }

        String date() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        }
    }

    private static class Row {
        final String name;
        final double score;
        final JsonPrimitive value;

        Row(String name, double score, JsonPrimitive value) {
            this.name = name;
            this.score = score;
            this.value = value;
        }
    }

    private static class RpcError extends Exception {
        final int status;
        final JsonArray errors = new JsonArray();

        RpcError(int status) {
            this.status = status;
        }

        RpcError add(int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            errors.add(error);
            return this;
        }
    }
}
