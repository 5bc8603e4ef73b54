package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.FeedData.FeedFile;
import stubs.server.FeedServer.Reply;

/**
 * The hotspot data feed of the replacement server (a small working replacement, test code only):
 * discover, listUpdates, getUpdates, search and getUpdateInfo under /ajax/finderDataService/, the
 * files under /files/, and the connectivity ping. Every answer is computed from FeedData.
 */
public class DataFeedEndpoints {

    static final String BASE = "/ajax/finderDataService/";
    static final String FILES = "http://data.hotspot-feed.example/files";
    /** The token the app's connectivity checks look for in the ping page. */
    static final String PING_TOKEN = "ca9e885b1dede2268c385ff72a683518";

    private final FeedData data;

    DataFeedEndpoints(FeedServer server) {
        data = server.data;
        server.handle("/ping.html", (p, x) -> new Reply(200, "text/html",
                ("<html><body>" + PING_TOKEN + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        server.handle("/files/", (p, x) -> {
            FeedFile f = byName(x.getRequestURI().getPath().substring("/files/".length()));
            return f == null ? new Reply(404, "text/plain", new byte[0])
                    : new Reply(200, "application/octet-stream", Files.readAllBytes(data.path(f)));
        });
        server.handle(BASE + "discover.php", keyed(this::discover));
        server.handle(BASE + "listUpdates.php", keyed(this::listUpdates));
        server.handle(BASE + "getUpdates.php", keyed(this::getUpdates));
        server.handle(BASE + "search.php", keyed(this::search));
        server.handle(BASE + "getUpdateInfo.php", keyed(this::updateInfo));
    }

    /** Answers success false, with an error, unless the request carries the feed's API key. */
    private FeedServer.Endpoint keyed(FeedServer.Endpoint endpoint) {
        return (p, x) -> data.settings.get("apiKey").equals(p.get("api_key")) ? endpoint.answer(p, x)
                : answer(false, null, "Invalid API key");
    }

    private static Reply answer(boolean success, JsonElement results, String error) {
        JsonObject root = new JsonObject();
        root.addProperty("success", success);
        if (results != null) root.add("results", results);
        if (error != null) root.addProperty("error", error);
        return Reply.json(root.toString());
    }

    private FeedFile byName(String name) {
        for (FeedFile f : data.files) if (f.name.equals(name)) return f;
        return null;
    }

    private long size(FeedFile f) throws Exception {
        return Files.size(data.path(f));
    }

    private Reply discover(Map<String, String> p, Object x) throws Exception {
        JsonArray list = new JsonArray();
        for (FeedFile f : data.files) {
            JsonObject o = new JsonObject();
            o.addProperty("title", f.title);
            o.addProperty("id", f.id);
            o.addProperty("name", f.name);
            o.addProperty("fileSize", size(f));
            o.addProperty("txSize", size(f));
            o.addProperty("lastUpdated", data.lastUpdated(f));
            o.addProperty("isMeta", f.type == 2);
            o.addProperty("description", f.description);
            o.addProperty("fileType", f.type);
            list.add(o);
        }
        JsonObject results = new JsonObject();
        results.addProperty("baseURL", FILES);
        results.add("fileList", list);
        return answer(true, results, null);
    }

    /** The changes of a file since a time: create, update and delete, as getUpdates sends them. */
    private JsonObject delta(FeedFile f, long since) {
        Map<String, String[]> before = data.sitesAt(f.id, since);
        Map<String, String[]> now = data.sitesAt(f.id, data.lastUpdated(f));
        JsonArray create = new JsonArray(), update = new JsonArray(), delete = new JsonArray();
        for (String[] row : now.values()) {
            if (Long.parseLong(row[1]) <= since) continue;
            JsonArray fields = new JsonArray();
            for (String v : Arrays.copyOfRange(row, 2, 22)) fields.add(v);
            (before.containsKey(row[2]) ? update : create).add(fields);
        }
        for (String uid : before.keySet()) if (!now.containsKey(uid)) delete.add(uid);
        JsonObject d = new JsonObject();
        d.add("create", create);
        d.add("update", update);
        d.add("delete", delete);
        return d;
    }

    /** empty when up to date, full when older than the oldest time deltas start from, else delta. */
    private String updateType(FeedFile f, long since) {
        return since >= data.lastUpdated(f) ? "empty" : since < f.baseTime || f.type != 1 ? "full" : "delta";
    }

    private int changeCount(FeedFile f, long since, String type) {
        if (type.equals("empty")) return 0;
        if (type.equals("full")) return f.type == 1 ? data.sitesAt(f.id, data.lastUpdated(f)).size() : 1;
        JsonObject d = delta(f, since);
        return d.getAsJsonArray("create").size() + d.getAsJsonArray("update").size() + d.getAsJsonArray("delete").size();
    }

    private long transferSize(FeedFile f, long since, String type) throws Exception {
        return type.equals("empty") ? 0 : type.equals("full") ? size(f) : delta(f, since).toString().length();
    }

    private Reply listUpdates(Map<String, String> p, Object x) throws Exception {
        JsonArray results = new JsonArray();
        for (JsonElement e : JsonParser.parseString(p.getOrDefault("file_info", "[]")).getAsJsonArray()) {
            JsonObject info = e.getAsJsonObject();
            FeedFile f = data.file(info.get("file_id").getAsString());
            if (f == null) continue;
            long since = info.get("last_update").getAsLong();
            String type = updateType(f, since);
            JsonObject r = new JsonObject();
            r.addProperty("lastUpdated", String.valueOf(data.lastUpdated(f)));
            r.addProperty("resultCount", String.valueOf(changeCount(f, since, type)));
            r.addProperty("txSize", String.valueOf(transferSize(f, since, type)));
            results.add(r);
        }
        return answer(true, results, null);
    }

    private Reply getUpdates(Map<String, String> p, Object x) throws Exception {
        FeedFile f = data.file(p.getOrDefault("file_id", ""));
        if (f == null) return answer(false, null, "Unknown file");
        long since = Long.parseLong(p.getOrDefault("last_update", "0"));
        String type = updateType(f, since);
        JsonObject results = new JsonObject();
        results.addProperty("updateType", type);
        results.addProperty("lastUpdated", String.valueOf(data.lastUpdated(f)));
        results.addProperty("resultCount", String.valueOf(changeCount(f, since, type)));
        // Every answer describes the current file, which is where a full answer is fetched from.
        JsonObject fileInfo = new JsonObject();
        fileInfo.addProperty("name", f.name);
        fileInfo.addProperty("fileSize", String.valueOf(size(f)));
        fileInfo.addProperty("txSize", String.valueOf(transferSize(f, since, type)));
        fileInfo.addProperty("url", FILES + "/" + f.name);
        results.add("fileInfo", fileInfo);
        if (type.equals("delta")) results.add("data", delta(f, since));
        return answer(true, results, null);
    }

    private Reply search(Map<String, String> p, Object x) {
        List<String> excluded = Arrays.asList(p.getOrDefault("excludeDS", "").split(","));
        String type = p.getOrDefault("requestType", "");
        List<String[]> found = new ArrayList<>();
        for (String[] row : data.currentSites()) {
            if (excluded.contains(row[0])) continue;
            boolean match;
            if (type.equals("1")) {
                String[] sw = p.getOrDefault("sw", "0,0").split(","), ne = p.getOrDefault("ne", "0,0").split(",");
                double lat = Double.parseDouble(row[12]), lng = Double.parseDouble(row[13]);
                match = lat >= Double.parseDouble(sw[0]) && lat <= Double.parseDouble(ne[0])
                        && lng >= Double.parseDouble(sw[1]) && lng <= Double.parseDouble(ne[1]);
            } else if (type.equals("2")) {
                String term = p.getOrDefault("searchTerm", "").toLowerCase(Locale.ROOT);
                String text = (row[5] + " " + row[8] + " " + row[9] + " " + row[10] + " " + row[21]).toLowerCase(Locale.ROOT);
                match = !term.isEmpty() && text.contains(term);
            } else if (type.equals("3")) {
                match = Arrays.asList(p.getOrDefault("uids", "").split(",")).contains(row[2]);
            } else {
                return answer(false, null, "Unknown requestType");
            }
            if (match) found.add(row);
        }
        JsonObject results = new JsonObject();
        JsonArray list = new JsonArray();
        String responseType;
        if (found.isEmpty()) {
            responseType = "noResults";
        } else if (found.size() > Math.min(Integer.parseInt(p.getOrDefault("limit", "10000")),
                Integer.parseInt(data.settings.get("maxResults")))) {
            responseType = "tooMany";
        } else if (type.equals("1") && found.size() > Integer.parseInt(data.settings.get("shortDataAbove"))) {
            // A wide area gets positions only.
            responseType = "shortData";
            for (String[] row : found) {
                JsonArray r = new JsonArray();
                r.add(Double.parseDouble(row[12]));
                r.add(Double.parseDouble(row[13]));
                list.add(r);
            }
        } else {
            responseType = "fullData";
            for (String[] row : found) list.add(fullRow(row));
        }
        results.addProperty("responseType", responseType);
        results.add("resultList", list);
        return answer(true, results, null);
    }

    /** A site in the 25 positions of a fullData row. */
    private JsonArray fullRow(String[] row) {
        String[] country = data.country(row[11]);
        String[] v = new String[25];
        v[0] = row[2];
        v[1] = row[3];
        v[2] = data.name(data.siteTypes, row[3]);
        v[3] = row[4];
        v[4] = data.name(data.categories, row[4]);
        System.arraycopy(row, 5, v, 5, 6);
        v[11] = country[1];
        v[14] = row[14];
        v[15] = row[16];
        v[16] = row[15];
        v[17] = row[17];
        v[18] = data.name(data.operators, row[17]);
        v[19] = row[18];
        v[20] = row[19];
        v[21] = row[20];
        v[22] = row[11];
        JsonArray r = new JsonArray();
        for (int i = 0; i < v.length; i++) {
            if (i == 12 || i == 13) r.add(Double.parseDouble(row[i]));
            else if (i >= 23) r.add(0); // isAmenity, isOffline
            else r.add(v[i]);
        }
        return r;
    }

    private Reply updateInfo(Map<String, String> p, Object x) throws Exception {
        JsonArray list = new JsonArray();
        for (FeedFile f : data.files) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(f.id));
            o.addProperty("fileName", f.name);
            o.addProperty("datasetName", f.title);
            o.addProperty("description", f.description);
            o.addProperty("lastUpdated", data.lastUpdated(f));
            o.addProperty("fileSize", size(f));
            o.addProperty("txSize", size(f));
            o.addProperty("isMeta", f.type == 2);
            o.addProperty("fileType", f.type);
            list.add(o);
        }
        JsonObject results = new JsonObject();
        results.addProperty("baseURL", FILES);
        results.addProperty("generated", data.lastUpdated(data.files.get(0)));
        results.addProperty("error", "");
        results.addProperty("errorCode", 0);
        results.add("errorData", new JsonArray());
        results.add("fileList", list);
        return answer(true, results, null);
    }
}
