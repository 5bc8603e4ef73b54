package stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.FeedServer.Reply;

/**
 * The push registration endpoint of the replacement server (a small working replacement, test code
 * only): /cgi-bin/3/registerExternalNotification.pl records a device token as registered (STATUS 1)
 * or withdrawn (STATUS 0) for the apps listed in pushApps.tsv, and refuses incomplete requests.
 */
public class PushRegistrationEndpoints {

    /** The registrations of the server last started: device token to the status last sent. */
    private static Map<String, String> registrations = new ConcurrentHashMap<>();

    private final Set<String> apps = new HashSet<>();

    PushRegistrationEndpoints(FeedServer server) throws Exception {
        Path data = Paths.get(System.getProperty("feed.root", "stubs/server"), "data", "pushApps.tsv");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) apps.add(line);
        }
        registrations = new ConcurrentHashMap<>();
        server.handle("/cgi-bin/3/registerExternalNotification.pl", (p, x) -> register(p));
    }

    public static Map<String, String> registrations() {
        return registrations;
    }

    private Reply register(Map<String, String> p) {
        String token = p.get("DEVICE_TOKEN"), status = p.get("STATUS");
        if (token == null || token.trim().isEmpty() || !("0".equals(status) || "1".equals(status))
                || !"android".equals(p.get("OS")) || p.get("LOCALE") == null || p.get("VERSION") == null) {
            return new Reply(400, "text/plain", "Incomplete registration".getBytes(StandardCharsets.UTF_8));
        }
        if (!apps.contains(p.get("PACKAGE_NAME") + "\t" + p.get("PACKAGE_TYPE"))) {
            return new Reply(404, "text/plain", "Unknown app".getBytes(StandardCharsets.UTF_8));
        }
        registrations.put(token, status);
        return Reply.json("{\"success\":true,\"status\":" + status + "}");
    }
}
