package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.FeedServer.Reply;

/**
 * The connection-assist part of the app server (a small working replacement, test code only):
 * productDetails, getUsageData and getEntitlements under /cgi-bin/3/, for the account that the
 * AUTH_CODE names. Every answer is computed from the connect-*.tsv tables, whose times are days
 * before the request; a request without an AUTH_CODE is forbidden (403), as for a device the
 * server has deauthorised.
 */
public class ConnectEndpoints {

    static final String BASE = "/cgi-bin/3/";
    static final String HOST = "http://www.wifi-provider.example";
    static final long DAY = 24 * 60 * 60;

    private final List<String[]> products, usage, entitlements;

    ConnectEndpoints(FeedServer server) throws Exception {
        Path dir = Paths.get(System.getProperty("feed.root", "stubs/server"), "data");
        products = read(dir.resolve("connect-products.tsv"));
        usage = read(dir.resolve("connect-usage.tsv"));
        entitlements = read(dir.resolve("connect-entitlements.tsv"));
        server.handle(BASE + "productDetails.pl", authorised(this::productDetails));
        server.handle(BASE + "getUsageData.pl", authorised(this::usageData));
        server.handle(BASE + "getEntitlements.pl", authorised(this::entitlements));
    }

    private static List<String[]> read(Path file) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    private FeedServer.Endpoint authorised(FeedServer.Endpoint endpoint) {
        return (p, x) -> p.getOrDefault("AUTH_CODE", "").isEmpty()
                ? new Reply(403, "text/plain", new byte[0]) : endpoint.answer(p, x);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long daysAgo(String days) {
        return now() - (long) (Double.parseDouble(days) * DAY);
    }

    /** A session's start and end, in epoch seconds. */
    private static long[] times(String[] session) {
        long start = daysAgo(session[0]);
        return new long[]{start, start + Long.parseLong(session[1])};
    }

    private Reply productDetails(Map<String, String> p, Object x) {
        JsonArray list = new JsonArray();
        for (String[] row : products) {
            boolean started = !row[3].isEmpty();
            long start = started ? daysAgo(row[3]) : 0, end = start + Long.parseLong(row[4]) * DAY;
            long seconds = 0, bytes = 0;
            for (String[] session : usage) {
                long[] t = times(session);
                if (started && t[0] >= start && t[0] < end) {
                    seconds += Long.parseLong(session[1]);
                    bytes += Long.parseLong(session[2]) + Long.parseLong(session[3]);
                }
            }
            JsonObject product = new JsonObject();
            product.addProperty("productID", row[0]);
            product.addProperty("productName", row[1]);
            product.addProperty("localizedProductName", row[1]);
            product.addProperty("productDescription", row[2]);
            product.addProperty("localizedProductDescription", row[2]);
            product.addProperty("productStatus", !started ? "inactive" : end < now() ? "expired" : "active");
            product.addProperty("productStartDate", String.valueOf(start));
            product.addProperty("productEndDate", started ? String.valueOf(end) : "0");
            JsonArray consumables = new JsonArray();
            consumables.add(consumable("time", Long.parseLong(row[5]), seconds));
            consumables.add(consumable("data", Long.parseLong(row[6]), bytes));
            product.add("consumables", consumables);
            list.add(product);
        }
        JsonObject root = new JsonObject();
        root.add("PRODUCTDATA", list);
        return Reply.json(root.toString());
    }

    private static JsonObject consumable(String type, long allowed, long used) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.addProperty("allowedUsage", allowed);
        c.addProperty("totalUsed", used);
        return c;
    }

    /** The sessions that started after USAGE_START and ended by USAGE_END (all when not given). */
    private Reply usageData(Map<String, String> p, Object x) {
        long from = Long.parseLong(p.getOrDefault("USAGE_START", "0"));
        long to = Long.parseLong(p.getOrDefault("USAGE_END", String.valueOf(Long.MAX_VALUE)));
        JsonArray list = new JsonArray();
        for (String[] session : usage) {
            long[] t = times(session);
            if (t[0] <= from || t[1] > to) continue;
            JsonObject s = new JsonObject();
            s.addProperty("startTime", t[0]);
            s.addProperty("endTime", t[1]);
            s.addProperty("sessionDuration", Long.parseLong(session[1]));
            s.addProperty("bytesUp", Long.parseLong(session[2]));
            s.addProperty("bytesDown", Long.parseLong(session[3]));
            s.addProperty("deviceName", session[4]);
            list.add(s);
        }
        JsonObject root = new JsonObject();
        root.add("usageData", list);
        return Reply.json(root.toString());
    }

    private Reply entitlements(Map<String, String> p, Object x) {
        JsonArray list = new JsonArray();
        for (String[] row : entitlements) {
            JsonObject e = new JsonObject();
            e.addProperty("service", row[0]);
            e.addProperty("entitled", Integer.parseInt(row[1]));
            // Whole days, so that an unchanged entitlement reads the same at each request.
            long start = (now() / DAY - Long.parseLong(row[2])) * DAY;
            e.addProperty("startTime", start);
            e.addProperty("lastModified", start);
            JsonObject details = new JsonObject();
            details.addProperty("url", HOST + row[3]);
            e.add("details", details);
            list.add(e);
        }
        JsonObject root = new JsonObject();
        root.add("entitlements", list);
        return Reply.json(root.toString());
    }
}
