/*
 * Asks the update-listing endpoint whether the server holds newer datasets than the local
 * DatasetStore. hasUpdate sends only the meta dataset's id and last-update value, then compares
 * the first returned timestamp. getUpdateInfo sends every stored dataset and sums the update
 * counts and transfer sizes into an HSFUpdateInfo. Both post the API key, version and a JSON
 * file_info array. Both map an empty reply, success=false, bad JSON or numbers, and I/O errors
 * onto DatabaseException codes.
 */
package app.discovery.update;

import android.annotation.SuppressLint;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFUpdateInfo;

import app.auth.ApiKeyHolder;
import app.core.DatabaseException;
import app.core.DatabaseException.ErrorCode;
import app.core.services.ServiceLocator;
import app.core.store.DatasetStore;
import app.discovery.endpoint.ServiceEndpoint;
import app.discovery.endpoint.ServiceUrls;
import app.net.HttpRequest;
import app.net.HttpResponse;
import com.zaldalin.fac.utils.strings.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

	private final DatasetStore store;

	/**
	 * Takes the store from ServiceLocator; only getUpdateInfo reads this field, because hasUpdate
	 * uses the store passed to it.
	 */
	public UpdateChecker() {
		this(ServiceLocator.getDatasetStore());
	}

	private UpdateChecker(DatasetStore store) {
		this.store = store;
	}

	// Turns epoch seconds into a yyyyMMddHHmmss number in UTC
	@SuppressLint("SimpleDateFormat")
	private long toTimestamp(Long lastUpdated) {
		// Multiplies by 1000 because Date takes milliseconds.
		Date d = new Date(lastUpdated * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The 14-digit text is parsed back into a long so it compares numerically with stored
		// values in the same form.
		return Long.parseLong(sdf.format(d));
	}

	/**
	 * Entries whose id is not an integer are skipped without notice, so they never reach the
	 * server; an empty store yields [].
	 */
	private String buildFileInfo() {
		ArrayList<HSFDataSet> dataSets = store.readAllDataSets();

		JSONArray fileInfo = new JSONArray();
		for(HSFDataSet dataSet : dataSets) {
			JSONObject file = new JSONObject();
			try {
				file.put("file_id", Integer.parseInt(dataSet.getDatasetID()));
				file.put("last_update", dataSet.getLastUpdated());
				fileInfo.put(file);
			} catch(NumberFormatException | JSONException ignored) {}
		}

		return fileInfo.toString();
	}

	public boolean hasUpdate(DatasetStore store) throws DatabaseException {
		HSFDataSet meta = store.readMetaDataSet();

		JSONArray fileInfo = new JSONArray();
		JSONObject file = new JSONObject();
		try {
			// A non-numeric id throws NumberFormatException, which is reported as
			// INVALID_RESPONSE_FROM_SERVER.
			file.put("file_id", Integer.parseInt(meta.getDatasetID()));
			file.put("last_update", meta.getLastUpdated());
			fileInfo.put(file);

			Properties arguments = new Properties();
			arguments.setProperty("api_key", ApiKeyHolder.getInstance().getApiKey());
			arguments.setProperty("file_info", fileInfo.toString());
			arguments.setProperty("api_version", "2.0");

			HttpResponse response = HttpRequest.post(ServiceUrls.getUrl(ServiceEndpoint.updateDiscoveryService), arguments, 15000);
			if(response == null || StringUtils.isNullOrEmpty(response.getBody()))
				throw new DatabaseException(ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL");

			JSONObject data = response.getJson();
			if(!data.getBoolean("success")) {
				String error = data.optString("error");
				// optString returns the text null for a JSON null, so that case falls through to
				// the unknown-error code.
				if(error != null && !error.equals("null"))
					throw new DatabaseException(ErrorCode.SERVER_RETURNED_ERROR, "Server returned error : " + error);
				throw new DatabaseException(ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned JSON with 'Success = FALSE', Unknown error");
			}

			JSONArray results = data.getJSONArray("results");
			// Only the first result is read; an empty results array throws JSONException, which
			// maps to INVALID_RESPONSE_FROM_SERVER.
			long newTime = Long.parseLong(results.getJSONObject(0).getString("lastUpdated"));
			// If the stored value has more digits than the server's, the server value is treated
			// as epoch seconds and converted. For example, a 10-digit server value against a
			// 14-digit stored one is first turned into the 14-digit UTC form.
			if(String.valueOf(meta.getLastUpdated()).length() > String.valueOf(newTime).length())
				newTime = toTimestamp(newTime);

			// The double negation reduces to stored < new, so this is true only when the server
			// time is strictly later.
			return !(!(meta.getLastUpdated() < newTime));
		} catch(JSONException | NumberFormatException e) {
			throw new DatabaseException(ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned invalid response");
		} catch(IOException e) {
			throw new DatabaseException(ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL, Error : " + e.getLocalizedMessage());
		}
	}

	public HSFUpdateInfo getUpdateInfo() throws DatabaseException {
		Properties arguments = new Properties();
		arguments.setProperty("api_key", ApiKeyHolder.getInstance().getApiKey());
		// Sends every stored dataset, so the totals below cover all of them.
		arguments.setProperty("file_info", buildFileInfo());
		arguments.setProperty("api_version", "2.0");

		try {
			HttpResponse response = HttpRequest.post(ServiceUrls.getUrl(ServiceEndpoint.updateDiscoveryService), arguments, 15000);
			if(response == null || StringUtils.isNullOrEmpty(response.getBody()))
				throw new DatabaseException(ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL");

			try {
				JSONObject data = response.getJson();
				if(!data.getBoolean("success")) {
					String error = data.optString("error");
					if(error != null && !error.equals("null"))
						throw new DatabaseException(ErrorCode.SERVER_RETURNED_ERROR, "Server returned error : " + error);
					throw new DatabaseException(ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned JSON with 'Success = FALSE', Unknown error");
				}

				JSONArray results = data.getJSONArray("results");
				int updates = 0;
				int dwSize = 0;
				for(int i = 0; i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);
					// Counts are summed over all entries; for example, 2 and 3 give 5 updates.
					updates += Integer.parseInt(result.getString("resultCount"));

					// A missing or empty txSize adds nothing.
					if(!StringUtils.isNullOrEmpty(result.optString("txSize"))) {
						try {
							dwSize += Integer.parseInt(result.getString("txSize"));
						} catch(Exception ex) {
							// Fall back to a decimal size; a failure here counts as an invalid response
							float size = dwSize;
							// The absolute value is added, and the running total is truncated to
							// int; for example, 100 plus 2.7 gives 102.
							size += Math.abs(Float.parseFloat(result.getString("txSize")));
							dwSize = (int) size;
						}
					}
				}
				HSFUpdateInfo updateInfo = new HSFUpdateInfo();
				updateInfo.setNumberOfUpdatesAvailable(updates);
				// Divides by 1048576, so a total of 3145728 becomes 3.0.
				updateInfo.setTotalEstimatedDownloadSize(((float) dwSize) / (1024.0f * 1024.0f));
				return updateInfo;
			} catch(JSONException | NumberFormatException e) {
				// The DatabaseException thrown for success=false is not caught here and reaches
				// the caller unchanged.
				throw new DatabaseException(ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned invalid response");
			}
		} catch(IOException e) {
			throw new DatabaseException(ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL, Error : " + e.getLocalizedMessage());
		}
	}
}
