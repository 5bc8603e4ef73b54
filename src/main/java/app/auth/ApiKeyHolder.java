/*
 * Process-wide holder for one API key string, reached through a lazily created shared instance
 * that setApiKey and getApiKey both act on.
 */
package app.auth;

public class ApiKeyHolder {
    private static ApiKeyHolder instance;
    private String apiKey;

    public static ApiKeyHolder getInstance() {
        if (instance == null) {
            synchronized (ApiKeyHolder.class) {
                instance = new ApiKeyHolder();
            }
        }

        return instance;
    }

    public String getApiKey() {
        if (apiKey != null) {
            return apiKey;
        }

        // Until a key is set, or after null is set, callers get this placeholder text instead of
        // null.
        return "No API Key Set";
    }

    public void setApiKey(String key) {
        apiKey = key;
    }
}
