/*
 * Runs the product and session REST queries in a retained headless fragment and reports the
 * outcome through ProductQueryListener. A status query runs a single ProductQueryTask. A full
 * product query starts a ProductQueryTask and a SessionQueryTask together on the thread pool. The
 * running flags, queryResult and queryForbidden let whichever task finishes second combine both
 * outcomes and make the single listener call. A 403 from either side leads to device
 * deauthorization once the other query has stopped running, which clears stored credentials and
 * data. Session usage is merged with usage rows kept in the local database, limited to a window of
 * the last three months in epoch seconds.
 */
package com.zaldalin.fac.connect.product;

import com.zaldalin.fac.di.SettingsHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionCallback;
import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.connect.product.models.ProductData;
import com.zaldalin.fac.connect.product.models.SessionData;
import com.zaldalin.fac.connect.product.models.UsageDatum;
import com.zaldalin.fac.api.ApiEndpoint;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.AppPreferences;
import com.zaldalin.fac.providers.ClientIdProvider;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.di.Factories;
import com.zaldalin.fac.settings.AppSettings;
import com.zaldalin.fac.utils.device.DeviceInfo;
import com.zaldalin.fac.utils.http.HttpClient;
import com.zaldalin.fac.utils.http.HttpResponse;
import com.zaldalin.fac.utils.localstorage.LocalStorage;
import com.zaldalin.fac.utils.localstorage.ProductInfoDatabase;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.shaw.wififinder.R;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * A headless Fragment to manage product query/retrieval operations.
 */
public class LCCProductQueryManager extends BaseFragment {

    /**
     * Implemented by the hosting activity, which onAttach casts to this type; callbacks come from
     * the tasks' onPostExecute and from the deauthorization callback.
     */
    public interface ProductQueryListener {
        /**
         * result is true only when fresh data was parsed from the server; false means productData
         * was rebuilt from the last saved response instead.
         */
        void onProductStatusQueryFinished(boolean result, ProductData productData);

        /**
         * Called once per fetchProductQuery, by whichever task finishes later; result is true only
         * if both the product and session requests returned data, and it is not called when either
         * request was forbidden.
         */
        void onProductQueryFinished(boolean result, ProductData productData, SessionData sessionData);

        /**
         * Called after the connection manager reports deauthorization following a 403.
         */
        void onProductQueryDeviceDeauth();

    }

    final private int httpForbidden = 403;
    final private int httpOk = 200;
    final private String authCodeKey = "AUTH_CODE";
    final private String localeKey = "LOCALE";
    final private String usageStartKey = "USAGE_START";
    final private String usageEndKey = "USAGE_END";

    private ProductInfoDatabase productInfoDatabase;
    // The current session / product details.
    private SessionData sessionData;
    private ProductData productData;
    private String progressMessage;
    private boolean statusQueryRunning = false;
    private boolean productQueryRunning = false;

    private boolean sessionQueryRunning = false;
    /**
     * Outcome of whichever task of the pair finished first; the second task ANDs its own outcome
     * into it before reporting.
     */
    private boolean queryResult = false;
    /**
     * Set when the first finished task got a 403, so the second task deauthorizes the device.
     */
    private boolean queryForbidden = false;
    /**
     * Query window in epoch seconds, fixed by fetchProductQuery before the tasks start so both
     * tasks use the same bounds.
     */
    private long queryEndTime;
    private long queryStartTime;

    /**
     * Callback interface for product query/retrieval operations.
     */
    private ProductQueryListener listener;

    /**
     * Current product query manager application settings.
     */
    private AppSettings settings;

    /**
     * Application Connection manager - calls can be made through this to handle Wireless connection
     * management features.
     */
    private ConnectionAssist connectionManager;

    /**
     * No-argument constructor used when the system recreates the fragment; it takes settings and
     * the connection manager from the app providers.
     */
    public LCCProductQueryManager() {
        this(AppPreferences.getSettings(), ConnectionAssistProvider.getConnectionAssist());
    }

    /**
     * Lint flags non-default fragment constructors because the system only calls the no-argument
     * one on recreation; this one lets callers inject settings and a connection manager.
     */
    @SuppressLint("ValidFragment")
    public LCCProductQueryManager(AppSettings settings, ConnectionAssist connectionManager) {
        super();
        this.settings = settings;
        this.connectionManager = connectionManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, listener stays unset and results
            // are dropped, though the running flags are still cleared.
            listener = (LCCProductQueryManager.ProductQueryListener) activity;
        } catch (ClassCastException e) {
            Timber.e("Product Query callback not implemented");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so running tasks, flags and fetched data outlive
        // activity recreation; onAttach rebinds the listener to the new activity.
        setRetainInstance(true);

        productInfoDatabase = ProductInfoDatabase.getInstance(AppContext.getAppContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so tasks that finish while no activity is attached skip the callbacks.
        listener = null;
        hideProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After recreation, re-shows progress if any query is still running and a progress message
        // was set earlier.
        if (sessionQueryRunning || productQueryRunning || statusQueryRunning) {
            if (progressMessage != null && ! progressMessage.isEmpty()) {
                showProgress(progressMessage);
            }
        }
    }

    public void fetchProductStatus(boolean showProgress) {
        // Ignored while a status query is running; it neither waits for nor blocks the
        // product/session pair.
        if (!statusQueryRunning) {
            Timber.i("Perform Product Status Query");
            statusQueryRunning = true;
            if (showProgress) {
                progressMessage = getString(R.string.lcc_product_information_retrieval);
                showProgress(progressMessage);
            }
            // true marks a status query, so onPostExecute clears statusQueryRunning and reports
            // through onProductStatusQueryFinished.
            new ProductQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        }
    }

    /**
     * Returns 0 when no usage row is stored, which makes the session query fall back to the
     * three-month window start.
     */
    private Long getLastUsageEndTime() {
        UsageDatum lastUsageDatum = productInfoDatabase.usageDao().getLastUsage();
        if (lastUsageDatum != null) {
            return lastUsageDatum.getEndTime();
        }

        return 0L;
    }

    private long getCurrentTimeSeconds() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    private long getThreeMonthsAgoSeconds() {
        Calendar now = Calendar.getInstance();
        // All product and Usage queries are restricted to the last 3 months data only
        now.add(Calendar.MONTH, -3);
        // Calendar keeps the time of day and clamps the day of month, e.g. May 31 minus three
        // months gives the last day of February, then the value is converted to seconds.
        return now.getTimeInMillis() / 1000;
    }

    public void fetchProductQuery(boolean showProgress) {
        // Both flags must be clear, so a call while either task of the pair is still running is
        // ignored; queryForbidden is reset so a 403 from an earlier run does not carry over.
        if (!productQueryRunning && !sessionQueryRunning) {
            Timber.i("Perform Product Query");
            productQueryRunning = true;
            sessionQueryRunning = true;
            queryForbidden = false;
            queryEndTime = getCurrentTimeSeconds();
            queryStartTime = getThreeMonthsAgoSeconds();
            if (showProgress) {
                progressMessage = getString(R.string.lcc_product_information_retrieval);
                showProgress(progressMessage);
            }
            // The two tasks run in parallel and their completion order is not fixed, so each
            // onPostExecute checks the other task's running flag.
            new ProductQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            new SessionQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Carries the parsed data back to the UI thread together with which query produced it, so
     * onPostExecute knows which flag to clear.
     */
    private class ProductQueryResult {
        private ProductData productData;
        private boolean isStatusQuery;
    }

    private class ProductQueryTask extends AsyncTask<Boolean, Void, ProductQueryResult> {
        /**
         * Per-task 403 marker, set in the background and read in onPostExecute.
         */
        private boolean forbidden = false;

        @Override
        protected ProductQueryResult doInBackground(Boolean... isStatusQuery) {
            ProductQueryResult result = new ProductQueryResult();

            ProductData production = null;
            HttpResponse response = null;
            result.productData = production;
            result.isStatusQuery = isStatusQuery[0];

            // Locale and client id must be provided with each REST service call
            String locale = DeviceInfo.getDeviceLanguage();
            String authCode = ClientIdProvider.getClientId();

            // Without a client id or device language no request is made and the result has null
            // data, which onPostExecute treats as a failed fetch.
            if ( StringUtils.isNullOrEmpty(authCode) ||
                    StringUtils.isNullOrEmpty(locale)) {
                return result;
            }

            //Collect Product Query request params
            Properties params = new Properties();
            params.put(authCodeKey, authCode);
            params.put(localeKey, locale);

            String query = ServerUrls.buildUrl(ApiEndpoint.productQuery);
            try {
                // A thrown exception is wrapped as an error response, so it takes the same early
                // return as a reported network error.
                response = HttpClient.request(query, params, 10000);
            } catch (Exception e) {
                response = new HttpResponse(null,e);
            }

            //Check if response has any network errors
            if (response != null) {
                if (response.getError() != null) {
                    // No result if we have errors
                    return result;
                }
                if (response.hasFailed()) {
                    // Product query failed
                    return result;
                }

                //Response is good to go. Get authorized status
                int httpStatus = response.getStatusCode();
                // A 403 only sets forbidden and leaves productData null; any status other than 403
                // or 200 also yields null data.
                if (httpStatus == httpForbidden) {
                    forbidden = true;
                }
                else if (httpStatus == httpOk) {
                    //Parse the Product Query result
                    String productResponse = null;
                    try {
                        productResponse = response.getBody();
                        // A parse error leaves production null, so nothing is saved and
                        // onPostExecute falls back to the stored copy.
                        production = (ProductData) Factories.createJsonConverter().fromJson(productResponse, ProductData.class);
                    } catch (JsonSyntaxException e) {
                        Timber.e("JSON Parsing error - invalid content");
                        production = null;
                    }

                    // The raw body is saved only when parsing succeeded. getActivity() may be null if
                    // the fragment was detached during the request.
                    if (getActivity() != null && production != null) {
                        // Save the product data in the settings
                        settings.setProductDataJson(productResponse);
                        settings.save(getActivity());
                    }
                    result.productData = production;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ProductQueryResult result) {
            ProductData productData = result.productData;
            boolean isStatusQuery = result.isStatusQuery;

            // The matching running flag is cleared first so the checks below and the session task
            // see this query as finished.
            if (isStatusQuery) {
                statusQueryRunning = false;
            }
            else {
                productQueryRunning = false;
            }

            // Without a listener the result is dropped; only the running flag above has been
            // cleared.
            if (listener != null) {
                // Deauthorization waits until the session query is no longer running. If the
                // session query is still running, it deauthorizes when it finishes.
                if (forbidden || (!isStatusQuery && queryForbidden)) {
                    // Product information failure
                    if (!sessionQueryRunning) {
                        // Reached on this task's own 403, or on a product query whose session task
                        // recorded a 403 earlier; a status query ignores queryForbidden.
                        handleDeviceDeauth();
                    } else {
                        // Hands the 403 to the session task, whose onPostExecute sees
                        // queryForbidden and deauthorizes when it ends.
                        queryForbidden = true;
                    }
                }
                else {
                    boolean dataRetrieved;

                    // Falls back to the last successfully parsed response saved in settings;
                    // dataRetrieved false tells the listener the data is not fresh.
                    if (productData == null) {
                        // Failed to return data from REST - use the stored data
                        productData = ConsumableLookup.parseProductData(settings.getProductDataJson());
                        dataRetrieved = false;
                    }
                    else {
                        dataRetrieved = true;
                    }

                    // Kept on the fragment so the session task can pass it to the listener if it
                    // finishes last.
                    LCCProductQueryManager.this.productData = productData;
                    if (isStatusQuery) {
                        Timber.i("Return result from Product Status Query");
                        listener.onProductStatusQueryFinished(dataRetrieved, productData);
                    }
                    else {
                        // The session task is still running: this outcome is stored and the
                        // session task reports, so progress stays visible until then.
                        if (sessionQueryRunning) {
                            queryResult = dataRetrieved;
                            return;
                        }

                        // Both outcomes must be true, e.g. product true with an earlier session
                        // false reports false.
                        queryResult = dataRetrieved && queryResult;
                        Timber.i("Return result from Product Query (product query end)");
                        listener.onProductQueryFinished(queryResult, productData, sessionData);
                    }

                    // Reached for status queries and for a product query that finishes after its
                    // session task.
                    hideProgress();
                }
            }
        }
    }

    /**
     * Fetches session usage since the last stored usage end and merges it with stored rows,
     * setting the shared sessionData field from the background thread.
     */
    private class SessionQueryTask extends AsyncTask<Void, Void, SessionData> {
        private boolean forbidden = false;
        private String usageStartParam = null;
        private String usageEndParam = null;


        /**
         * Deletes stored rows whose start time is not after queryStartTime, stores the in-window
         * rows from the new response, and returns the union of both in HashSet iteration order;
         * duplicates collapse by UsageDatum equality, and a null response returns only the pruned
         * stored rows.
         */
        private SessionData mergeSessionUsage(SessionData newestSessionUsageData) {
            List<UsageDatum> usageDataToStore = new ArrayList<>();
            Set<UsageDatum> allUsageData = new HashSet<>();
            List<UsageDatum> allExistingUsageData = new ArrayList<>();
            List<UsageDatum> usageDataToRemove = new ArrayList<>();

            // Load all current usage data from the database
            allExistingUsageData.addAll(productInfoDatabase.usageDao().getAll());

            // Check whether any current usage data is beyond the last three months and only data
            // within the last 3 months is added to the current usage set
            for (UsageDatum usageDatum : allExistingUsageData) {
                // Strictly later than the window start, so a row starting exactly at
                // queryStartTime is deleted.
                if (usageDatum.getStartTime() > queryStartTime) {
                    allUsageData.add(usageDatum);
                } else {
                    usageDataToRemove.add(usageDatum);
                }
            }
            productInfoDatabase.usageDao().delete(usageDataToRemove);

            // Get only the Usage data from the session fetch that is within the last three months
            if (newestSessionUsageData != null) {
                for (UsageDatum usageDatum : newestSessionUsageData.getUsageData()) {
                    if (usageDatum.getStartTime() > queryStartTime) {
                        usageDataToStore.add(usageDatum);
                    }
                }

                // Save the usage datum that is within the last 3 months to database
                productInfoDatabase.usageDao().insert(usageDataToStore);

                // Add the new fetched session usage data to the current usage set
                allUsageData.addAll(usageDataToStore);
            }

            ArrayList<UsageDatum> sortedUsageData = new ArrayList<>(allUsageData);

            SessionData sessionData = new SessionData(sortedUsageData);

            return sessionData;
        }

        @Override
        protected SessionData doInBackground(Void... voids) {
            SessionData session = null;
            HttpResponse response = null;

            Long lastPullEndTime = getLastUsageEndTime();

            // Fetches incrementally from the later of the last stored end and the window start,
            // e.g. window start 1000 and last end 1500 gives USAGE_START 1500, while an empty
            // table (0) gives 1000.
            if (lastPullEndTime > queryStartTime) {
                usageStartParam = Long.toString(lastPullEndTime);
            } else {
                usageStartParam = Long.toString(queryStartTime);
            }

            usageEndParam = Long.toString(queryEndTime);

            Timber.i("Starting session query");

            String authCode = ClientIdProvider.getClientId();

            // No client id means no request; the null result is reported as a failed session
            // fetch.
            if (StringUtils.isNullOrEmpty(authCode)) {
                return session;
            }

            // Collect Session REST service call parameters
            Properties params = new Properties();
            params.put(authCodeKey, authCode);
            if (!StringUtils.isNullOrEmpty(usageStartParam) &&
                    !StringUtils.isNullOrEmpty(usageEndParam)) {
                params.put(usageStartKey, usageStartParam);
                params.put(usageEndKey, usageEndParam);
            }

            // Execute the request and fetch a list of sessions
            String query = ServerUrls.buildUrl(ApiEndpoint.sessionData);
            try {
                response = HttpClient.request(query, params, 10000);
            } catch (Exception e) {
                response = new HttpResponse(null,e);
            }

            // Check if response has any network errors
            if (response != null) {
                if (response.getError() != null) {
                    return session;
                }

                if (response.hasFailed()) {
                    return session;
                }

                // Response is good to go. Check the HTTP status
                int httpStatus = response.getStatusCode();
                // Any status other than 200 returns null, and a 403 also flags deauthorization.
                if (httpStatus == httpForbidden) {
                    forbidden = true;
                    return session;
                } else if (httpStatus != httpOk) {
                    return session;
                }
                //Return processed Session Query data results
                try {
                    String sessionResponse = response.getBody();
                    session = (SessionData) Factories.createJsonConverter().fromJson(sessionResponse, SessionData.class);
                    // The merged set, not the raw response, becomes the session data sent to the
                    // listener; the raw response only marks success.
                    sessionData = mergeSessionUsage(session);
                } catch (JsonSyntaxException e) {
                    Timber.e("JSON Parsing error - invalid session content");
                    return session;
                }
            }

            return session;
        }

        @Override
        protected void onPostExecute(SessionData result) {
            // Cleared before the checks so a still-running product task sees the session query as
            // finished.
            sessionQueryRunning = false;

            if (listener != null) {
                // queryForbidden here means the product task already got a 403 and left
                // deauthorization to this task.
                if (forbidden || queryForbidden) {
                    // Session information failure
                    if (!productQueryRunning) {
                        handleDeviceDeauth();
                    } else {
                        // Product task still running: the 403 is recorded so its onPostExecute
                        // deauthorizes.
                        queryForbidden = true;
                    }
                }
                else {
                    // A parsed response counts as success even when every new usage row fell
                    // outside the window.
                    boolean dataRetrieved = (result != null);

                    if (!productQueryRunning) {
                        Timber.i("Return result from Product Query (session query end)");
                        // The product task finished first and left its outcome in queryResult,
                        // which is combined with this one.
                        queryResult = dataRetrieved && queryResult;
                        Timber.i("SessionData reports: %s", Boolean.toString(queryResult));
                        listener.onProductQueryFinished(queryResult, productData, sessionData);

                        hideProgress();
                    }
                    else {
                        // The product task is still running; it combines this outcome and reports.
                        queryResult = dataRetrieved;
                    }
                }
            }
        }
    }

    /**
     * Stored data is cleared only inside onDeauthorized, so nothing is cleared unless the
     * connection manager calls it back.
     */
    private void handleDeviceDeauth() {
        connectionManager.deauthorize(new ConnectionCallback() {
            @Override
            public void onDeauthorized() {
                // Device was de-authorized: clear the stored username and the stored product data
                SharedPreferences prefs = SettingsHolder.getSharedPreferences();
                prefs.edit().putString("registered_username", null).apply();
                LocalStorage.clear();

                AppDataStore.getEntitlementManager().clearAllData();

                // The activity may have detached while deauthorization was running.
                if (listener != null) {
                    listener.onProductQueryDeviceDeauth();
                }

                hideProgress();
            }
        });
    }
}
