/*
 * Loads policy.tsv and policyProfiles.tsv once, at construction, and answers getPolicyData.pl from
 * them. The apiKey header is checked before the group, and the group falls back to "default" when
 * it is absent or empty. Each profile row of that group becomes a JSON profile whose settings key
 * depends on its type. For PASSPOINT, column 4 is the fqdn and the EAP fields go into a separate
 * eapSettings object.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.FeedServer.Reply;

/**
 * The Wi-Fi profile manager's policy server of the replacement server (a small working replacement,
 * test code only): GET /cgi-bin/3/getPolicyData.pl answers the policy of the requested group, built
 * from policy.tsv (settings) and policyProfiles.tsv (one profile a line), or an error:
 * errorCode 1 without an apiKey header, 2 with a wrong key, 3 when no policy matches the group.
 */
public class PolicyEndpoints {

    private final Map<String, String> settings = new HashMap<>();
    private final List<String[]> profiles = new ArrayList<>();

    PolicyEndpoints(FeedServer server, Path dataDir) throws Exception {
        for (String[] row : read(dataDir.resolve("policy.tsv"))) settings.put(row[0], row[1]);
        profiles.addAll(read(dataDir.resolve("policyProfiles.tsv")));
        server.handle("/cgi-bin/3/getPolicyData.pl", (p, x) -> {
            String key = x.getRequestHeaders().getFirst("apiKey");
            if (key == null || key.isEmpty()) return error(1, "No API key");
            if (!key.equals(settings.get("apiKey"))) return error(2, "Invalid API key");
            String group = p.get("policyGroup");
            JsonArray data = profileData(group == null || group.isEmpty() ? "default" : group);
            return data.size() == 0 ? error(3, "No matching policy") : Reply.json(policy(data).toString());
        });
    }

    private static List<String[]> read(Path file) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        return Reply.json(o.toString());
    }

    private JsonObject policy(JsonArray data) {
        JsonObject o = new JsonObject();
        for (String name : new String[]{"backgroundFrequency", "suppressionTime", "maxSuppressionTime", "suppressionMultiplier"}) {
            o.addProperty(name, Integer.parseInt(settings.get(name)));
        }
        o.add("suppressedPackageNames", list(settings.get("suppressedPackageNames")));
        JsonArray sims = new JsonArray();
        for (String sim : settings.get("simSuppression").split(",")) {
            String[] parts = sim.split(":");
            JsonObject s = new JsonObject();
            s.addProperty("mccMnc", parts[0]);
            s.addProperty("carrierId", parts[1]);
            s.addProperty("carrierName", parts[2]);
            sims.add(s);
        }
        o.add("simSuppression", sims);
        o.add("profile_data", data);
        return o;
    }

    private JsonArray profileData(String group) {
        JsonArray data = new JsonArray();
        for (String[] row : profiles) {
            if (!row[0].equals(group)) continue;
            String type = row[1];
            JsonObject profile = new JsonObject();
            profile.addProperty("type", type);
            profile.addProperty("priority", Integer.parseInt(row[2]));
            profile.addProperty("lastUpdated", Integer.parseInt(row[3]));
            JsonObject network = new JsonObject();
            if (!type.equals("PASSPOINT")) {
                network.addProperty("ssid", row[4]);
                network.addProperty("isHidden", 0);
            }
            if (!col(row, 5).isEmpty()) network.addProperty("networkPSK", row[5]);
            if (type.startsWith("EAP") || type.equals("PASSPOINT")) {
                JsonObject eap = type.equals("PASSPOINT") ? new JsonObject() : network;
                JsonObject auth = new JsonObject();
                auth.addProperty("isLocal", Integer.parseInt(col(row, 6)));
                eap.add("auth", auth);
                eap.addProperty("supportedEapType", col(row, 7));
                eap.addProperty("ttlsInnerAuthType", col(row, 8));
                if (type.equals("PASSPOINT")) {
                    network.addProperty("fqdn", row[4]);
                    network.addProperty("friendlyName", col(row, 9));
                    network.add("naiRealms", list(col(row, 10)));
                    network.addProperty("roamingEnabled", 1);
                    profile.add("eapSettings", eap);
                }
            }
            profile.add(type.equals("OPEN") ? "openSettings" : type.equals("WPAPSK") ? "wpa2Settings"
                    : type.equals("PASSPOINT") ? "passpointSettings" : "eapSettings", network);
            data.add(profile);
        }
        return data;
    }

    private static String col(String[] row, int i) {
        return i < row.length ? row[i] : "";
    }

    private static JsonArray list(String value) {
        JsonArray a = new JsonArray();
        if (value != null && !value.isEmpty()) for (String item : value.split(",")) a.add(item);
        return a;
    }
}
