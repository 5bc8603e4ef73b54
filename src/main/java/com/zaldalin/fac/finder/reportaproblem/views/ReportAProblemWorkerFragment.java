package com.zaldalin.fac.finder.reportaproblem.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaldalin.fac.finder.reportaproblem.models.SubmitResponse;
import com.zaldalin.fac.utils.network.HttpHelper;
import com.zaldalin.fac.utils.network.HttpResponse;
import com.zaldalin.fac.api.ApiEndpoint;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.di.Factories;
import com.google.gson.JsonSyntaxException;

import java.util.Properties;

/**
 * This Fragment manages a single background event of Report A Problem. It creates and executes the
 * AsyncTask to submit a problem with some Report A Problem feedback data. The fragment has no UI
 * and is retained across configuration changes.
 */
public class ReportAProblemWorkerFragment extends Fragment {

    /**
     * Callback interface through which the fragment can report the task's
     * result back to the Activity.
     */
    public interface OnFeedbackSubmittedListener {
        /**
         * True only when the server replied with parseable JSON and error code 0.
         */
        void onFeedbackSubmitted(boolean result);
    }

    private String TAG = ReportAProblemWorkerFragment.class.getSimpleName();

    private OnFeedbackSubmittedListener mCallback;

    public final static String TAG_RAP_WORKER_FRAGMENT = "rap_worker_fragment";


    /**
     * Ten seconds; a timeout is reported as a failed submission.
     */
    private static final int REQUEST_TIMEOUT_MS = 10000;
    private static final String FEEDBACK_DATA_PARAMETER = "feedbackData";

    /**
     * Blocks a second submission while one is running; cleared only in onPostExecute.
     */
    private boolean mSubmitInProgress = false;

    SubmitFeedbackAsyncTask mSubmitAsyncTask;

    /**
     * AsyncTask which submits the problem feedback without blocking the UI thread.
     * The single parameter is a stringified "feedbackData" json text.
     */
    private class SubmitFeedbackAsyncTask extends AsyncTask<String, Void, SubmitResponse> {

        @Override
        protected SubmitResponse doInBackground(String... param) {
            String feedbackData = param[0];
            SubmitResponse result = null;

            Properties p = new Properties();
            p.put(FEEDBACK_DATA_PARAMETER, feedbackData);

            String url = ServerUrls.buildUrl(ApiEndpoint.submitFeedback);
            HttpResponse response;

            try {
                response = HttpHelper.postForm(url, p, REQUEST_TIMEOUT_MS);
            } catch (Exception e) {
                // A thrown request is wrapped like a failed response so one path handles every
                // failure.
                response = new HttpResponse(null, e);
            }

            if (response != null) {
                if (response.getException() != null) {
                    // Exceptions and timeouts return null, which onPostExecute reports as false.
                    return null;
                } else if (response.isTimeout()) {
                    return null;
                } else {
                    try {
                        // Parse the JSON response body
                        String sResponse = response.getBody();

                        result = (SubmitResponse) Factories.createJsonConverter().fromJson(sResponse, SubmitResponse.class);

                    } catch (JsonSyntaxException e) {
                        // An unparseable response counts as a failed submission
                    }
                }
            }

            // Still null if the parse failed or the response was null.
            return result;
        }

        /**
         * This catches the response. If the response is not null and the error number is 0 then the
         * problem was successfully submitted to the server so the callback result is true.
         * @param response  The response from the post.
         */
        @Override
        protected void onPostExecute(SubmitResponse response) {
            super.onPostExecute(response);

            // With no Activity attached, as during a configuration change, the result is dropped,
            // but the in-progress flag is still cleared.
            if (mCallback != null) {
                boolean result = false;

                if (response != null && response.getErrorStatus() != null) {
                    // A parsed body without an error status counts as a failed submission.
                    if (response.getErrorStatus().getErrorCode() == 0) {
                        result = true;
                    }
                }

                mCallback.onFeedbackSubmitted(result);
            }

            mSubmitInProgress = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This ensures the host Activity implements the callback interfaces
        try {
            mCallback = (OnFeedbackSubmittedListener) context;
        } catch (ClassCastException e) {
            // The hosting Activity does not implement the callback interfaces
            throw new ClassCastException(context.toString() + " must implement OnFeedbackSubmittedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the running task and flag survive Activity recreation; onAttach reconnects
        // the callback to the new Activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Start the WorkerFragment's background task.
     *
     * @param feedbackData String representing data to be submitted to the server
     * @return true if the task started, false if it did not
     */
    public boolean submitFeedback(String feedbackData) {
        boolean result = false;

        // Returns false when not attached or when a submission is already running, so callers can
        // tell nothing was sent.
        if (isAdded() && !mSubmitInProgress) {
            mSubmitInProgress = true;
            mSubmitAsyncTask = new SubmitFeedbackAsyncTask();
            mSubmitAsyncTask.execute(feedbackData);
            result = true;
        }

        return result;
    }
}
