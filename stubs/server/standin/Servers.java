// Stand-in for the servers the app talks to, which these machines don't have: the front-end web
// service (/mp2pgapi/front-end/, the "action" parameter picks the operation) and the Intellapay
// stall and plate SOAP services, on one HTTP server listening on 127.0.0.1. Every reply is computed
// from stubs/server/data.json, the clock and what earlier requests changed.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Servers {
    public static final String FRONT_END_PATH = "/mp2pgapi/front-end/";
    public static final String STALL_INFO_PATH = "/services/StallInfoService";
    public static final String PLATE_INFO_PATH = "/services/PlateInfoService";

    private final JsonObject data;
    private final long startSeconds = now();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Every ticket written, with the fields the app posted. */
    public final List<Map<String, String>> tickets = new ArrayList<>();
    private int nextId = 9000;
    private HttpServer server;

    public Servers() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement session : data.getAsJsonArray("sessions")) {
            JsonObject s = session.getAsJsonObject();
            s.addProperty("start", startSeconds + s.get("start").getAsLong());
            s.addProperty("end", startSeconds + s.get("end").getAsLong());
        }
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(FRONT_END_PATH, exchange -> reply(exchange, "application/json", frontEnd(params(exchange))));
        server.createContext(STALL_INFO_PATH, exchange -> reply(exchange, "text/xml", stallInfo(body(exchange))));
        server.createContext(PLATE_INFO_PATH, exchange -> reply(exchange, "text/xml", plateInfo(body(exchange))));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JsonObject data() {
        return data;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = "POST".equals(exchange.getRequestMethod()) ? body(exchange) : "";
        for (String text : new String[] { query, form }) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- front-end web service ----

    private synchronized String frontEnd(Map<String, String> p) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String action = p.getOrDefault("action", "");
        JsonObject user = tokens.get(p.get("token"));
        if (action.isEmpty()) {
            return error("No action");
        } else if (action.equals("login")) {
            user = find("users", "login", p.get("login"));
            if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                return error("Wrong login or password");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user);
            answer.put("token", token);
            for (String key : new String[] { "firstname", "lastname", "phone_number", "organization_id" }) {
                answer.put(key, user.get(key).getAsString());
            }
            JsonObject organization = find("organizations", "id", user.get("organization_id").getAsString());
            answer.put("company_info", Map.of("enable_ticketing", organization.get("enable_ticketing").getAsBoolean()));
        } else if (user == null) {
            return error("Invalid token, please login again");
        } else if (action.equals("parking_zones_info")) {
            List<Object> zones = new ArrayList<>();
            for (JsonObject zone : zones(user)) {
                JsonObject copy = zone.deepCopy();
                for (JsonElement subZone : copy.getAsJsonArray("sub_zones")) {
                    JsonObject s = subZone.getAsJsonObject();
                    s.addProperty("parking_spaces_amount", s.remove("spaces").getAsJsonArray().size());
                }
                zones.add(copy);
            }
            answer.put(action, zones);
        } else if (action.equals("parking_spaces_list")) {
            List<Object> zones = new ArrayList<>();
            for (JsonObject zone : zones(user)) {
                List<Object> subZones = new ArrayList<>();
                for (JsonElement subZone : zone.getAsJsonArray("sub_zones")) {
                    List<Object> spaces = new ArrayList<>();
                    for (JsonElement space : subZone.getAsJsonObject().getAsJsonArray("spaces")) {
                        spaces.add(Map.of(space.getAsJsonObject().get("id").getAsString(), space.getAsJsonObject().get("number").getAsString()));
                    }
                    subZones.add(Map.of("id", subZone.getAsJsonObject().get("id").getAsInt(), "spaces", spaces));
                }
                zones.add(Map.of("id", zone.get("id").getAsInt(), "subzones", subZones));
            }
            answer.put("zones", zones);
        } else if (action.equals("parking_zone_status")) {
            answer.put(action, List.of(zoneStatus(p.get("parking_zone"))));
        } else if (action.equals("violation_types") || action.equals("vehicle_body_types") || action.equals("registration_types")) {
            answer.put(action, data.getAsJsonArray(action));
        } else if (action.equals("acknowledge")) {
            JsonObject session = sessionOf(p);
            if (session == null) {
                session = plateRecord(p);
            }
            session.addProperty("acknowledged", true);
        } else if (action.equals("parking_session_info")) {
            JsonObject session = find("sessions", "id", p.get("parking_session"));
            if (session == null) {
                return error("Parking session not found");
            }
            answer.put(action, sessionInfo(session));
        } else if (action.equals("clear")) {
            List<Object> cleared = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("sessions")) {
                JsonObject session = element.getAsJsonObject();
                if (!session.has("cleared") && matches(session, p)) {
                    session.addProperty("cleared", true);
                    cleared.add(Map.of("space_id", session.has("space_id") ? session.get("space_id").getAsInt() : 0,
                            "parking_session", session.get("id").getAsInt()));
                }
            }
            answer.put("clear", cleared);
        } else if (action.equals("ticket")) {
            JsonObject violationType = find("violation_types", "id", p.get("violation_type"));
            if (violationType == null) {
                return error("Unknown violation type");
            }
            JsonObject session = sessionOf(p);
            if (session == null) {
                session = plateRecord(p);
            }
            session.addProperty("ticketed", true);
            Map<String, String> ticket = new HashMap<>(p);
            ticket.put("ticket_number", Integer.toString(100000 + tickets.size() + 1));
            tickets.add(ticket);
            answer.put("ticket_number", ticket.get("ticket_number"));
            answer.put("ticketed_at_utc", now());
            answer.put("fine", violationType.get("fine").getAsString());
            answer.put("started_at_utc", session.get("start").getAsLong());
            answer.put("ended_at_utc", session.get("end").getAsLong());
        } else if (action.equals("ilpt")) {
            if (!md5(p.getOrDefault("datetime", "") + "-mpay2park-md5").equals(p.get("pwtoken"))
                    || !user.get("organization_id").getAsString().equals(p.get("organization_id"))) {
                return error("Access denied");
            }
            JsonObject organization = find("organizations", "id", p.get("organization_id"));
            answer.putAll(new Gson().fromJson(organization.getAsJsonObject("intellapay"), Map.class));
        } else {
            return error("Unknown action " + action);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("result", "1");
        result.put("error", "");
        result.putAll(answer);
        return new Gson().toJson(result);
    }

    private static String error(String message) {
        return new Gson().toJson(Map.of("result", "0", "error", message));
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private List<JsonObject> zones(JsonObject user) {
        List<JsonObject> zones = new ArrayList<>();
        for (JsonElement zone : data.getAsJsonArray("zones")) {
            if (zone.getAsJsonObject().get("client_id").getAsInt() == user.get("organization_id").getAsInt()) {
                zones.add(zone.getAsJsonObject());
            }
        }
        return zones;
    }

    private JsonObject space(JsonObject session) {
        JsonObject zone = find("zones", "id", session.get("zone_id").getAsString());
        for (JsonElement subZone : zone.getAsJsonArray("sub_zones")) {
            for (JsonElement space : subZone.getAsJsonObject().getAsJsonArray("spaces")) {
                if (session.has("space_id") && space.getAsJsonObject().get("id").equals(session.get("space_id"))) {
                    return space.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The session a request names by parking_session, else by zone, state and plate. */
    private JsonObject sessionOf(Map<String, String> p) {
        for (JsonElement element : data.getAsJsonArray("sessions")) {
            JsonObject session = element.getAsJsonObject();
            if (!session.has("cleared") && matches(session, p)) {
                return session;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject session, Map<String, String> p) {
        if (p.containsKey("parking_session")) {
            return session.get("id").getAsString().equals(p.get("parking_session"));
        }
        return session.get("zone_id").getAsString().equals(p.get("zone_id"))
                && session.get("plate").getAsString().equalsIgnoreCase(p.getOrDefault("license_number", ""))
                && session.get("state").getAsString().equalsIgnoreCase(p.getOrDefault("license_state", ""));
    }

    /** A plate seen by the officer with no paid session: recorded as a session that ended now. */
    private JsonObject plateRecord(Map<String, String> p) {
        JsonObject record = new JsonObject();
        record.addProperty("id", nextId++);
        record.addProperty("zone_id", Integer.parseInt(p.get("zone_id")));
        record.addProperty("plate", p.getOrDefault("license_number", ""));
        record.addProperty("state", p.getOrDefault("license_state", ""));
        record.addProperty("start", now());
        record.addProperty("end", now());
        record.addProperty("parking_fee", 0);
        record.addProperty("transaction_fee", 0);
        data.getAsJsonArray("sessions").add(record);
        return record;
    }

    private Map<String, Object> zoneStatus(String zoneId) {
        Map<String, List<Object>> lists = new LinkedHashMap<>();
        for (String category : new String[] { "occupied", "violated", "ticketed", "acknowledged" }) {
            lists.put(category, new ArrayList<>());
        }
        for (JsonElement element : data.getAsJsonArray("sessions")) {
            JsonObject session = element.getAsJsonObject();
            if (session.has("cleared") || !session.get("zone_id").getAsString().equals(zoneId)) {
                continue;
            }
            long left = session.get("end").getAsLong() - now();
            String category = session.has("ticketed") ? "ticketed" : session.has("acknowledged") ? "acknowledged"
                    : left > 0 ? "occupied" : "violated";
            Map<String, Object> item = new LinkedHashMap<>();
            if (session.has("space_id")) {
                item.put("sid", session.get("space_id").getAsInt());
            }
            item.put("uid", session.get("id").getAsInt());
            item.put("ls", session.get("state").getAsString());
            item.put("lp", session.get("plate").getAsString());
            item.put("left", left);
            lists.get(category).add(item);
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("id", Integer.parseInt(zoneId));
        status.putAll(lists);
        return status;
    }

    private Map<String, Object> sessionInfo(JsonObject session) {
        Map<String, Object> info = new LinkedHashMap<>();
        JsonObject space = space(session);
        info.put("space_number", space == null ? "" : space.get("number").getAsString());
        info.put("zone_number", find("zones", "id", session.get("zone_id").getAsString()).get("number").getAsString());
        info.put("license_plate", session.get("plate").getAsString());
        info.put("license_state", session.get("state").getAsString());
        info.put("started_at_utc", session.get("start").getAsLong());
        info.put("ended_at_utc", session.get("end").getAsLong());
        int fee = session.get("parking_fee").getAsInt();
        int transactionFee = session.get("transaction_fee").getAsInt();
        info.put("parking_fee", fee);
        info.put("transaction_fee", transactionFee);
        info.put("total", fee + transactionFee);
        return info;
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return new BigInteger(1, digest.digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Intellapay SOAP services ----

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    private boolean intellapayAccess(String xml, String tokenKey) {
        for (JsonElement element : data.getAsJsonArray("organizations")) {
            JsonObject access = element.getAsJsonObject().getAsJsonObject("intellapay");
            if (access.get("login").getAsString().equals(tag(xml, "username"))
                    && access.get("password").getAsString().equals(tag(xml, "password"))
                    && access.get(tokenKey).getAsString().equals(tag(xml, "token"))) {
                return true;
            }
        }
        return false;
    }

    private static String isoTime(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(seconds * 1000));
    }

    private static String envelope(String response, String items) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ns2:" + response
                + " xmlns:ns2=\"http://services.intellapay.com/\">" + items + "</ns2:" + response + "></soap:Body></soap:Envelope>";
    }

    private static String status(JsonObject session) {
        return session.get("end").getAsLong() > now() ? "Valid" : "Expired";
    }

    private synchronized String stallInfo(String xml) {
        StringBuilder items = new StringBuilder();
        if (intellapayAccess(xml, "stall_info_token")) {
            int from = Integer.parseInt(tag(xml, "stallfrom"));
            int to = Integer.parseInt(tag(xml, "stallto"));
            String wanted = tag(xml, "stallstatus");
            for (JsonElement element : data.getAsJsonArray("sessions")) {
                JsonObject session = element.getAsJsonObject();
                JsonObject space = space(session);
                if (space == null || session.has("cleared")) continue;
                int stall = Integer.parseInt(space.get("number").getAsString());
                if (stall >= from && stall <= to && (wanted.equals("All") || wanted.equals(status(session)))) {
                    items.append("<stallInfos><stallNumber>").append(stall).append("</stallNumber><expiryDate>")
                            .append(isoTime(session.get("end").getAsLong())).append("</expiryDate><purchaseDate>")
                            .append(isoTime(session.get("start").getAsLong())).append("</purchaseDate><status>")
                            .append(status(session)).append("</status></stallInfos>");
                }
            }
        }
        return envelope("StallInfoResponse", items.toString());
    }

    private synchronized String plateInfo(String xml) {
        StringBuilder items = new StringBuilder();
        if (intellapayAccess(xml, "plate_info_token")) {
            String plate = tag(xml, "plateNumber");
            for (JsonElement element : data.getAsJsonArray("sessions")) {
                JsonObject session = element.getAsJsonObject();
                if (session.has("cleared") || !session.get("plate").getAsString().equalsIgnoreCase(plate)) continue;
                items.append("<plateInfo><plateNumber>").append(session.get("plate").getAsString())
                        .append("</plateNumber><status>").append(status(session)).append("</status><purchasedDate>")
                        .append(isoTime(session.get("start").getAsLong())).append("</purchasedDate><expiryDate>")
                        .append(isoTime(session.get("end").getAsLong())).append("</expiryDate><regionName>")
                        .append(session.get("state").getAsString()).append("</regionName></plateInfo>");
            }
        }
        return envelope("PlateInfoByPlateResponse", items.toString());
    }
}
