package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.server.FeedServer.Reply;

/**
 * The provider's web endpoints on the replacement server (test code only): the configurable
 * settings (a small working replacement of /cgi-bin/3/configurableSettings.pl, answered from
 * data/provider.tsv) and the OAuth token endpoint /oauth/token (a plain stand-in for the sign-in
 * service: it trusts any authorization code sent by the configured client, as the browser step of
 * the real service is the device's, and refreshes only the tokens it issued), with its revocation
 * endpoint /oauth/revoke.
 */
public class ProviderEndpoints {

    private final Map<String, String> settings = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();

    ProviderEndpoints(FeedServer server, Path dataDir) throws Exception {
        for (String line : Files.readAllLines(dataDir.resolve("provider.tsv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] kv = line.split("\t", 2);
            settings.put(kv[0], kv[1]);
        }
        server.handle("/cgi-bin/3/configurableSettings.pl", (p, x) -> configurableSettings(p));
        server.handle("/oauth/token", (p, x) -> token(p));
        server.handle("/oauth/revoke", (p, x) -> revoke(p));
    }

    private Reply configurableSettings(Map<String, String> p) {
        JsonObject entry = new JsonObject();
        entry.addProperty("helpdeskInfo", settings.get("helpdeskInfo"));
        String language = p.getOrDefault("LOCALE", "");
        entry.addProperty("localizedHelpdeskInfo", settings.getOrDefault("localizedHelpdeskInfo." + language, ""));
        for (String flag : new String[]{"autoConnectStatus", "deviceManagementEnabled", "autoConnectUserSelection",
                "forceSettings", "productInfoValid"}) {
            entry.addProperty(flag, Boolean.parseBoolean(settings.get(flag)));
        }
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject root = new JsonObject();
        root.add("CONFIGSETTINGS", list);
        return Reply.json(root.toString());
    }

    /** The token answer of RFC 6749: new tokens, or an error with status 400. */
    private synchronized Reply token(Map<String, String> p) {
        String grant = p.getOrDefault("grant_type", "");
        if (!settings.get("clientId").equals(p.get("client_id"))) return error(401, "invalid_client");
        if (grant.equals("authorization_code")) {
            if (p.getOrDefault("code", "").isEmpty() || !settings.get("redirectUri").equals(p.get("redirect_uri"))) {
                return error(400, "invalid_grant");
            }
        } else if (grant.equals("refresh_token")) {
            if (!refreshTokens.remove(p.getOrDefault("refresh_token", ""))) return error(400, "invalid_grant");
        } else {
            return error(400, "unsupported_grant_type");
        }
        String refresh = UUID.randomUUID().toString();
        refreshTokens.add(refresh);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", UUID.randomUUID().toString());
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", Long.parseLong(settings.get("tokenLifetime")));
        answer.addProperty("refresh_token", refresh);
        return Reply.json(answer.toString());
    }

    /** The revocation answer of RFC 7009: the refresh token is forgotten; an unknown one is no error. */
    private synchronized Reply revoke(Map<String, String> p) {
        if (!settings.get("clientId").equals(p.get("client_id"))) return error(401, "invalid_client");
        refreshTokens.remove(p.getOrDefault("token", ""));
        return new Reply(200, "text/plain", new byte[0]);
    }

    private static Reply error(int status, String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        return new Reply(status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
