/*
 * Shows a list of profile statuses in a RecyclerView, one row per status, each with a security
 * icon, name, type, status text and status icon. updateProfiles replaces the backing list with a
 * response's installed profiles followed by its failed add-or-update statuses. onBindViewHolder
 * then hands each entry and the shared row listener to its holder. The holder maps an action code
 * and a result code to text, icon and clickability, so its three switches must agree on which
 * pairs count as success. Rows whose action did not succeed become clickable and report the tapped
 * status to the listener.
 */
package com.velvitia.profilemanager.profiles.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalin.fac.di.AppContext;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.SdProfileStatus;
import com.velvitia.profilemanager.SdProfileUpdateResponse;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

class ProfileStatusAdapter extends RecyclerView.Adapter<ProfileStatusAdapter.StatusViewHolder> {

    /**
     * Backing list for the rows: installed profiles first, then failures, each in the order the
     * response gives them. It is cleared on every update.
     */
    private ArrayList<SdProfileStatus> statuses = new ArrayList<>();

    /**
     * Passed to each holder at bind time; a row calls it only when its status is actionable.
     */
    private ProfileRowListener listener;

    static class StatusViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView typeView;
        public TextView statusView;
        public ImageView statusIconView;
        /**
         * Set in bindViews from the application context, not the inflating context, and every
         * string lookup in the holder goes through it.
         */
        private Context context;

        public StatusViewHolder(View view){
            super(view);
            bindViews(view, AppContext.getAppContext());
        }

        /**
         * Turns a result code into the detail text that is inserted into install and remove error
         * messages. Codes 303, 304 and 308 to 312 share one format string that embeds the code
         * itself, so result 309 yields that string with 309 in it. Any unlisted code, such as 300,
         * yields an empty string.
         */
        private String getErrorMessage(int statusId) {

            switch (statusId) {

                case 302:
                    return context.getString(R.string.profile_action_error_conflict);
                case 305:
                    return context.getString(R.string.profile_action_error_no_screenlock);
                case 306:
                case 307:
                    return context.getString(R.string.profile_action_error_not_supported);
                case 303:
                case 304:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                    return context.getString(R.string.profile_action_error_value, statusId);
                default:
                    return "";
            }
        }

        private int getSecurityIcon(SdProfileStatus status) {

            if (status.getType() == SdProfileStatus.Type.OPEN) {
                return R.drawable.profile_open;
            } else {
                return R.drawable.profile_secure;
            }
        }

        /**
         * Builds the row's status line from the action and its result. For actions 200, 201 and
         * 203, results 300 and 301 both read as installed, and anything else reads as an install
         * error with getErrorMessage's detail. Action 202 tells 300 (removed) apart from 301
         * (unchanged) and treats every other result as a remove error. Any other action keeps the
         * unknown text.
         */
        private String getStatusText(SdProfileStatus status) {

            int action = status.getAction();
            int result = status.getActionResult();

            String statusText = context.getString(R.string.profile_status_unknown);

            switch (action) {

                case 200:
                case 201:
                case 203: {

                    if (result == 300 ||
                            result == 301) {
                        statusText = context.getString(R.string.profile_status_installed);
                    } else {
                        statusText = context.getString(R.string.profile_status_install_error, getErrorMessage(result));
                    }

                    break;
                }

                case 202: {

                    if (result == 300) {
                        statusText = context.getString(R.string.profile_status_removed);
                    } else if (result == 301) {
                        statusText = context.getString(R.string.profile_status_remove_unchanged);
                    } else {
                        statusText = context.getString(R.string.profile_status_remove_error, getErrorMessage(result));
                    }

                    break;
                }

                default:

                    break;
            }

            return statusText;
        }

        /**
         * Picks the success or error drawable using the same action and result cases as
         * getStatusText. The exception is action 202 with result 301, which gets the error icon
         * even though its text reads as unchanged.
         */
        private int getStatusIcon(SdProfileStatus status) {

            int action = status.getAction();
            int result = status.getActionResult();

            int iconReference = R.drawable.profile_action_error;

            switch (action) {

                case 200:
                case 201:
                case 203: {

                    if (result == 300 ||
                            result == 301) {
                        iconReference = R.drawable.profile_action_success;
                    }

                    break;
                }

                case 202: {

                    if (result == 300) {
                        iconReference = R.drawable.profile_action_success;
                    }

                    break;
                }

                default:

                    // unknown actions show as successful
                    iconReference = R.drawable.profile_action_success;
                    break;
            }

            return iconReference;
        }

        private void bindViews(View view, Context context) {

            iconView = view.findViewById(R.id.row_security_icon);
            nameView = view.findViewById(R.id.row_name);
            typeView = view.findViewById(R.id.row_type);
            statusView = view.findViewById(R.id.row_status);
            statusIconView = view.findViewById(R.id.row_status_icon);

            this.context = context;
        }

        /**
         * Decides whether the row can be tapped. For the listed actions it is the inverse of
         * getStatusIcon, so such a row is clickable exactly when it shows the error icon; for
         * example, action 202 with result 301 is clickable. Unknown actions are not clickable,
         * even though they show the success icon.
         */
        private boolean isActionable(SdProfileStatus status) {

            boolean allowAction = true;

            int action = status.getAction();
            int result = status.getActionResult();

            switch (action) {

                case 200:
                case 201:
                case 203: {

                    if (result == 300 ||
                            result == 301) {
                        allowAction = false;
                    }

                    break;
                }

                case 202: {

                    if (result == 300) {
                        allowAction = false;
                    }

                    break;
                }

                default:

                    allowAction = false;
                    break;
            }

            return allowAction;
        }

        /**
         * Fills every view of the row from one status. getType() must not return null, since its
         * toString is shown.
         */
        public void bind(SdProfileStatus status, ProfileRowListener listener) {

            iconView.setImageDrawable(ContextCompat.getDrawable(AppContext.getAppContext(), getSecurityIcon(status)));
            nameView.setText(status.getName());

            typeView.setText(status.getType().toString());

            statusView.setText(getStatusText(status));
            statusIconView.setImageDrawable(ContextCompat.getDrawable(context, getStatusIcon(status)));

            if (isActionable(status)) {

                itemView.setClickable(true);
                // The lambda captures this status, so a tap reports the entry that was bound at
                // that moment.
                itemView.setOnClickListener((view) -> listener.onProfileSelected(status));
            } else {

                itemView.setClickable(false);
            }
        }
    }

    public interface ProfileRowListener {

        void onProfileSelected(SdProfileStatus status);
    }

    /**
     * The listener is kept for the adapter's whole life and shared by all rows.
     */
    public ProfileStatusAdapter(ProfileRowListener listener) {

        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {

        holder.bind(statuses.get(position), listener);
    }

    @NotNull
    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params and leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
        StatusViewHolder statusViewHolder = new StatusViewHolder(view);

        return statusViewHolder;
    }


    /**
     * Replace the rows with the installed profiles and the failed
     * add/update statuses of the response.
     */
    public void updateProfiles(SdProfileUpdateResponse response) {

        // Clearing first means a null or empty response leaves the list empty rather than showing
        // the old rows.
        statuses.clear();

        // The emptiness check is on getProfileStatuses, not on the two lists added below.
        if (response == null || response.getProfileStatuses().isEmpty()) {
            return;
        }

        statuses.addAll(response.getInstalledProfiles());
        statuses.addAll(response.getAddOrUpdateFailureStatuses());
    }

    @Override
    public int getItemCount() {

        return statuses.size();
    }
}
