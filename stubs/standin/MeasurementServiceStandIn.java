/*
 * Stand-in for the cloud "measurement service" that garlavio.healthcare.client talks to: the real
 * service can't be had here. A small in-memory HTTP server (JDK com.sun.net.httpserver + Jackson)
 * on 127.0.0.1 that serves, under /api, every path the classes in
 * garlavio/healthcare/client/services call. It keeps what it is sent as JSON trees and answers only
 * with what was stored or computed from requests.
 *
 * - Login (/profiles/login, /login/google, /login/facebook) checks the stored password, Google id or
 *   Facebook id and answers {id: access token, profile}; every path except registration, /exists and
 *   the logins needs that token in the header "accesstoken". Vitals, albums and favourites belong
 *   to the profile of the token they were stored with; a measurement without a profile gets it too.
 * - Collection paths honour page (from 1), size (20 when not given) and search: terms
 *   name:COND[:v1[;v2..]] joined by %2B, COND as in client/search/Condition.
 * - Errors answer a status other than 200 with a one-line text body.
 *
 * Run on its own: main(port), port 0 or none = a free port; prints host and port.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bson.types.ObjectId;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class MeasurementServiceStandIn {

    private static final String ROOT = "/api";
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;

    private final Map<String, ObjectNode> profiles = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, ObjectNode> measurements = new LinkedHashMap<>();
    private final Map<String, ObjectNode> segments = new LinkedHashMap<>();
    private final Map<String, ObjectNode> vitals = new LinkedHashMap<>();
    private final Map<String, ObjectNode> albums = new LinkedHashMap<>();
    private final Map<String, ObjectNode> images = new LinkedHashMap<>();
    private final Map<String, ObjectNode> groups = new LinkedHashMap<>();
    private final List<ObjectNode> accesses = new ArrayList<>();
    /** Favourites of each profile, keyed by the hash of their uri (ObjectLink.hashCode). */
    private final Map<String, Map<Integer, ObjectNode>> favourites = new HashMap<>();
    /** Owner profile of each vital and album; album of each image. */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, String> imageAlbums = new HashMap<>();

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public MeasurementServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MeasurementServiceStandIn service = new MeasurementServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("measurement service stand-in on 127.0.0.1:" + service.getPort() + " (base URL " + service.getBaseUrl() + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The URL to give GarlavioClient. */
    public URL getBaseUrl() throws IOException {
        return new URL("http://127.0.0.1:" + getPort() + ROOT);
    }

    public void stop() {
        server.stop(0);
    }

    /** An answer other than 200, with a one-line message. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String[] p = exchange.getRequestURI().getRawPath().substring(ROOT.length()).replaceFirst("^/", "").split("/");
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
            }
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            JsonNode json = body.length > 0 ? mapper.readTree(body) : null;
            Object result = route(exchange.getRequestMethod(), p, query, json, exchange.getRequestHeaders().getFirst("accesstoken"));
            answer = mapper.writeValueAsBytes(result);
        } catch (Failure f) {
            status = f.status;
            answer = (f.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = ("bad request: " + String.valueOf(e.getMessage()).split("\n")[0] + "\n").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object route(String method, String[] p, Map<String, String> q, JsonNode body, String token) throws IOException {
        String where = method + " " + String.join("/", p);
        int n = p.length;
        String collection = p[0];

        // Paths open without an access token: registration, the name check and the logins.
        if (collection.equals("profiles")) {
            if (method.equals("POST") && n == 1) return register((ObjectNode) body);
            if (method.equals("GET") && n == 3 && p[2].equals("exists")) return findProfile("profileName", p[1]) != null;
            if (method.equals("POST") && p.length > 1 && p[1].equals("login")) {
                return login((ObjectNode) body, n == 2 ? "password" : n == 3 && p[2].equals("google") ? "googleId" : n == 3 && p[2].equals("facebook") ? "facebookId" : null);
            }
        }
        String caller = token == null ? null : tokens.get(token);
        if (caller == null) throw new Failure(403, "access token missing or unknown");

        switch (collection) {
            case "profiles":
                if (method.equals("GET") && n == 1) return page(profiles.values(), q);
                return entity(profiles, method, p, body, where);
            case "measurements":
                if (method.equals("POST") && n == 1) return storeMeasurement(body, caller);
                if (method.equals("POST") && n == 2 && p[1].equals("createMore")) {
                    List<ObjectNode> stored = new ArrayList<>();
                    for (JsonNode m : body) stored.add(storeMeasurement(m, caller));
                    return stored;
                }
                if (method.equals("GET") && n == 3 && p[1].equals("byProfile")) {
                    return page(select(measurements, m -> p[2].equals(m.path("profile").asText(null))), q);
                }
                return entity(measurements, method, p, body, where);
            case "segments":
                if (method.equals("POST") && n == 1) return store(segments, body);
                if (method.equals("POST") && n == 2 && p[1].equals("addMore")) {
                    List<ObjectNode> stored = new ArrayList<>();
                    for (JsonNode s : body) stored.add(store(segments, s));
                    return stored;
                }
                if (method.equals("POST") && n == 2 && p[1].equals("inRange")) {
                    long start = body.path("start").asLong(), end = body.path("end").asLong();
                    return select(segments, s -> s.path("start").asLong() >= start && s.path("end").asLong() <= end);
                }
                if (n == 3 && p[1].equals("byWave")) {
                    Predicate<ObjectNode> ofWave = s -> p[2].equals(s.path("wave").asText(null));
                    if (method.equals("DELETE")) return segments.values().removeIf(ofWave);
                    if (method.equals("GET")) {
                        List<ObjectNode> list = page(select(segments, ofWave), q);
                        if (!"true".equals(q.get("includeS3"))) {
                            // Without includeS3 the raw amplitude arrays (kept in S3 by the real
                            // service) are left out.
                            list = list.stream().map(s -> s.deepCopy().<ObjectNode>without(List.of("lightAmplitude", "crAmplitude", "cbAmplitude"))).collect(Collectors.toList());
                        }
                        return list;
                    }
                }
                return entity(segments, method, p, body, where);
            case "vitals":
                if (method.equals("POST") && n == 1) return own(store(vitals, body), caller);
                if (method.equals("POST") && n == 2 && p[1].equals("saveMore")) {
                    List<ObjectNode> stored = new ArrayList<>();
                    for (JsonNode v : body) stored.add(own(store(vitals, v), caller));
                    return stored;
                }
                if (method.equals("GET") && n == 3 && p[1].equals("byProfile")) return page(select(vitals, v -> p[2].equals(owners.get(v.path("id").asText()))), q);
                return entity(vitals, method, p, body, where);
            case "albums":
                return albums(method, p, q, body, caller, where);
            case "favourites":
                Map<Integer, ObjectNode> mine = favourites.computeIfAbsent(caller, k -> new LinkedHashMap<>());
                if (method.equals("POST") && n == 1) {
                    ObjectNode link = ((ObjectNode) body).deepCopy();
                    mine.put(Objects.hashCode(link.path("uri").asText(null)), link);
                    return link;
                }
                if (method.equals("DELETE") && n == 2) return mine.remove(Integer.valueOf(p[1])) != null;
                if (method.equals("GET") && n >= 3 && p[1].equals("byProfile")) {
                    Map<Integer, ObjectNode> theirs = favourites.getOrDefault(p[2], new LinkedHashMap<>());
                    if (n == 3) return page(theirs.values(), q);
                    ObjectNode link = theirs.get(Integer.valueOf(p[3]));
                    if (link == null) throw new Failure(404, "no favourite " + p[3] + " of profile " + p[2]);
                    return link;
                }
                break;
            case "groups":
                return groups(method, p, q, body, where);
        }
        throw new Failure(404, "no such path: " + where);
    }

    private Response register(ObjectNode profile) {
        String name = profile.path("profileName").asText("");
        if (name.isEmpty()) return Response.failed("profileNameMissing", "a profile needs a profile name");
        if (findProfile("profileName", name) != null) return Response.failed("profileNameTaken", "the profile name " + name + " is taken");
        return Response.of(store(profiles, profile));
    }

    private ObjectNode login(ObjectNode profile, String secret) {
        ObjectNode stored = findProfile("profileName", profile.path("profileName").asText(null));
        String given = secret == null ? null : profile.path(secret).asText(null);
        if (stored == null || given == null || !given.equals(stored.path(secret).asText(null))) {
            throw new Failure(403, "login failed: unknown profile name or wrong credentials");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, stored.path("id").asText());
        ObjectNode auth = mapper.createObjectNode();
        auth.put("id", token);
        auth.set("profile", stored);
        return auth;
    }

    private Object albums(String method, String[] p, Map<String, String> q, JsonNode body, String caller, String where) throws IOException {
        int n = p.length;
        if (method.equals("POST") && n == 1) return own(store(albums, body), caller).path("id").asText();
        if (method.equals("GET") && n == 3 && p[1].equals("byProfile")) {
            List<ObjectNode> list = page(select(albums, a -> p[2].equals(owners.get(a.path("id").asText()))), q);
            return list.stream().map(this::counted).collect(Collectors.toList());
        }
        if (n == 2) {
            if (method.equals("DELETE")) {
                images.keySet().removeIf(id -> p[1].equals(imageAlbums.get(id)));
                return albums.remove(p[1]) != null;
            }
            Object album = entity(albums, method, p, body, where);
            return method.equals("GET") ? counted((ObjectNode) album) : album;
        }
        if (!albums.containsKey(p[1]) || n < 3 || !p[2].equals("images")) throw new Failure(404, "no such path: " + where);
        if (method.equals("POST") && n == 3) return inAlbum(store(images, body), p[1]).path("id").asText();
        if (method.equals("POST") && n == 4 && p[3].equals("addMore")) {
            List<String> ids = new ArrayList<>();
            for (JsonNode image : body) ids.add(inAlbum(store(images, image), p[1]).path("id").asText());
            return ids;
        }
        if (method.equals("GET") && n == 3) return page(select(images, i -> p[1].equals(imageAlbums.get(i.path("id").asText()))), q);
        if (n == 4 && !p[1].equals(imageAlbums.get(p[3]))) throw new Failure(404, "no image " + p[3] + " in album " + p[1]);
        if (method.equals("GET") && n == 4 && q.containsKey("thumbnail")) return thumbnail(images.get(p[3]), Integer.parseInt(q.get("thumbnail")));
        if (n == 4) return entity(images, method, new String[] {"images", p[3]}, body, where);
        throw new Failure(404, "no such path: " + where);
    }

    private Object groups(String method, String[] p, Map<String, String> q, JsonNode body, String where) {
        int n = p.length;
        if (method.equals("POST") && n == 1) return store(groups, body);
        if (method.equals("GET") && n == 1) return page(groups.values(), q);
        if (method.equals("GET") && n == 3) {
            switch (p[1]) {
                case "accessByGroup":
                    return page(accessesOf("group", p[2]), q);
                case "accessByProfile":
                    return page(accessesOf("profile", p[2]), q);
                case "profilesByGroup":
                    return page(accessesOf("group", p[2]).stream().map(a -> profiles.get(a.path("profile").asText())).filter(Objects::nonNull).collect(Collectors.toList()), q);
                case "byProfile":
                    return page(accessesOf("profile", p[2]).stream().map(a -> groups.get(a.path("group").asText())).filter(Objects::nonNull).collect(Collectors.toList()), q);
            }
        }
        if (n >= 3 && !groups.containsKey(p[1])) throw new Failure(404, "no group " + p[1]);
        if (method.equals("POST") && n == 3 && p[2].equals("add")) {
            ObjectNode access = ((ObjectNode) body).deepCopy();
            access.put("group", p[1]);
            if (!profiles.containsKey(access.path("profile").asText())) throw new Failure(404, "no profile " + access.path("profile").asText());
            // A profile already in the group gets the new access levels; the answer tells if it was new.
            boolean replaced = accesses.removeIf(a -> a.path("group").equals(access.path("group")) && a.path("profile").equals(access.path("profile")));
            accesses.add(access);
            return !replaced;
        }
        if (method.equals("DELETE") && n == 4 && p[2].equals("remove")) {
            return accesses.removeIf(a -> p[1].equals(a.path("group").asText()) && p[3].equals(a.path("profile").asText()));
        }
        if (method.equals("DELETE") && n == 2) accesses.removeIf(a -> p[1].equals(a.path("group").asText()));
        return entity(groups, method, p, body, where);
    }

    /** GET, PUT (replaces all but the id) and DELETE of /{collection}/{id}. */
    private Object entity(Map<String, ObjectNode> table, String method, String[] p, JsonNode body, String where) {
        if (p.length != 2) throw new Failure(404, "no such path: " + where);
        String id = p[1];
        if (method.equals("DELETE")) return table.remove(id) != null;
        ObjectNode stored = table.get(id);
        if (stored == null) throw new Failure(404, "no " + p[0] + " entry " + id);
        if (method.equals("GET")) return stored;
        if (method.equals("PUT")) {
            stored.removeAll();
            stored.setAll((ObjectNode) body);
            stored.put("id", id);
            return true;
        }
        throw new Failure(405, "method not allowed: " + where);
    }

    /** Stores a copy; keeps an id the client gave, otherwise gives a new one. */
    private ObjectNode store(Map<String, ObjectNode> table, JsonNode body) {
        ObjectNode stored = ((ObjectNode) body).deepCopy();
        if (stored.path("id").asText("").isEmpty()) stored.put("id", new ObjectId().toString());
        table.put(stored.path("id").asText(), stored);
        return stored;
    }

    private ObjectNode storeMeasurement(JsonNode body, String caller) {
        ObjectNode stored = store(measurements, body);
        if (stored.path("profile").asText("").isEmpty()) stored.put("profile", caller);
        return stored;
    }

    private ObjectNode own(ObjectNode stored, String caller) {
        owners.put(stored.path("id").asText(), caller);
        return stored;
    }

    private ObjectNode inAlbum(ObjectNode image, String albumId) {
        imageAlbums.put(image.path("id").asText(), albumId);
        return image;
    }

    private ObjectNode counted(ObjectNode album) {
        String id = album.path("id").asText();
        return album.deepCopy().put("entryCount", imageAlbums.entrySet().stream().filter(e -> id.equals(e.getValue()) && images.containsKey(e.getKey())).count());
    }

    private ObjectNode findProfile(String field, String value) {
        for (ObjectNode profile : profiles.values()) {
            if (value != null && value.equals(profile.path(field).asText(null))) return profile;
        }
        return null;
    }

    private List<ObjectNode> accessesOf(String field, String id) {
        return accesses.stream().filter(a -> id.equals(a.path(field).asText())).collect(Collectors.toList());
    }

    private static List<ObjectNode> select(Map<String, ObjectNode> table, Predicate<ObjectNode> test) {
        return table.values().stream().filter(test).collect(Collectors.toList());
    }

    /** Image scaled so that its longer side is at most size pixels, as PNG. */
    private ObjectNode thumbnail(ObjectNode image, int size) throws IOException {
        if (size <= 0) throw new Failure(400, "thumbnail size must be greater than 0");
        BufferedImage picture = image.hasNonNull("data") ? ImageIO.read(new ByteArrayInputStream(image.get("data").binaryValue())) : null;
        if (picture == null) throw new Failure(400, "image " + image.path("id").asText() + " holds no readable picture");
        double scale = Math.min(1.0, (double) size / Math.max(picture.getWidth(), picture.getHeight()));
        int width = Math.max(1, (int) Math.round(picture.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(picture.getHeight() * scale));
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(small, "png", png);
        ObjectNode answer = image.deepCopy();
        answer.put("data", png.toByteArray()).put("width", width).put("height", height);
        return answer;
    }

    /** Filters by the search terms, then cuts out the page asked for. */
    private List<ObjectNode> page(Iterable<ObjectNode> all, Map<String, String> q) {
        List<ObjectNode> found = new ArrayList<>();
        String search = q.getOrDefault("search", "");
        for (ObjectNode node : all) {
            boolean match = true;
            for (String term : search.isEmpty() ? new String[0] : search.split("(?i)%2B")) {
                match &= matches(node, URLDecoder.decode(term, StandardCharsets.UTF_8));
            }
            if (match) found.add(node);
        }
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : DEFAULT_PAGE_SIZE;
        if (page < 1 || size < 1) throw new Failure(400, "page and size must be greater than 0");
        int from = (int) Math.min(found.size(), (long) (page - 1) * size);
        return found.subList(from, Math.min(found.size(), from + size));
    }

    /** One term: name:COND[:v1[;v2..]]. */
    private static boolean matches(ObjectNode node, String term) {
        String[] parts = term.split(":", 3);
        if (parts.length < 2) throw new Failure(400, "search term needs name:CONDITION: " + term);
        JsonNode field = node.get(parts[0]);
        boolean present = field != null && !field.isNull();
        String[] values = parts.length > 2 ? parts[2].split(";") : new String[0];
        String condition = parts[1];
        if (condition.equals("NU")) return !present;
        if (condition.equals("NN")) return present;
        if (values.length < (condition.equals("BE") ? 2 : 1)) throw new Failure(400, "search term lacks a value: " + term);
        if (!present) return condition.equals("NE") || condition.equals("NC");
        String text = field.isValueNode() ? field.asText() : field.toString();
        switch (condition) {
            case "EQ": return compare(field, values[0]) == 0;
            case "NE": return compare(field, values[0]) != 0;
            case "LT": return compare(field, values[0]) < 0;
            case "LE": return compare(field, values[0]) <= 0;
            case "GT": return compare(field, values[0]) > 0;
            case "GE": return compare(field, values[0]) >= 0;
            case "BE": return compare(field, values[0]) >= 0 && compare(field, values[1]) <= 0;
            case "CO": return text.contains(values[0]);
            case "NC": return !text.contains(values[0]);
            case "BW": return text.startsWith(values[0]);
            case "IN":
                for (String value : values) {
                    if (compare(field, value) == 0) return true;
                }
                return false;
        }
        throw new Failure(400, "unknown search condition: " + condition);
    }

    /** Numbers compare as numbers, everything else as text. */
    private static int compare(JsonNode field, String value) {
        if (field.isNumber()) {
            try {
                return Double.compare(field.asDouble(), Double.parseDouble(value));
            } catch (NumberFormatException e) {
                // falls through to text
            }
        }
        return field.asText().compareTo(value);
    }

    /** The body of a registration answer: payLoad and status as the client's Response reads them. */
    private static class Response {
        public Object payLoad;
        public List<Map<String, String>> status = new ArrayList<>();

        static Response of(Object payLoad) {
            Response r = new Response();
            r.payLoad = payLoad;
            return r;
        }

        static Response failed(String name, String description) {
            Response r = new Response();
            r.status.add(Map.of("name", name, "description", description));
            return r;
        }
    }
}
