/*
 * Asks the discovery endpoint for the list of downloadable datasets and turns the JSON reply into
 * HSFDataSet objects. fetchDatasets posts the API key and version, then rejects an empty body or a
 * reply whose success flag is false. It hands the payload to parseDatasets, which reads
 * results.baseURL and results.fileList and builds one dataset per entry through parseDataset.
 * Network and JSON failures surface as DatabaseException with separate error codes.
 */
package app.discovery.api;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.auth.ApiKeyHolder;
import app.core.DatabaseException;
import app.core.DatabaseException.ErrorCode;
import app.discovery.endpoint.ServiceEndpoint;
import app.discovery.endpoint.ServiceUrls;
import app.net.HttpRequest;
import app.net.HttpResponse;
import com.zaldalin.fac.utils.strings.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatasetFetcher {

	/**
	 * Every key except description is required; a missing key or wrong type throws JSONException,
	 * which fetchDatasets maps to INVALID_RESPONSE_FROM_SERVER.
	 */
	private HSFDataSet parseDataset(JSONObject object) throws JSONException {
		HSFDataSet dataSet = new HSFDataSet();

		dataSet.setTitle(object.getString("title"));
		dataSet.setDatasetID(object.getString("id"));
		dataSet.setFileName(object.getString("name"));
		dataSet.setFileSize(object.getLong("fileSize"));
		dataSet.setTransferSize(object.getInt("txSize"));
		dataSet.setLastUpdated(object.getInt("lastUpdated"));
		dataSet.setIsMetaDataset(object.getBoolean("isMeta"));
		dataSet.setSubtitle(object.optString("description"));
		dataSet.setFileType(object.getInt("fileType"));

		return dataSet;
	}

	public ArrayList<HSFDataSet> fetchDatasets() throws DatabaseException {
		Properties arguments = new Properties();
		arguments.setProperty("api_key", ApiKeyHolder.getInstance().getApiKey());
		arguments.setProperty("api_version", "2.0");

		try {
			HttpResponse response = HttpRequest.post(ServiceUrls.getUrl(ServiceEndpoint.discoveryService), arguments, 30000);

			if(response == null || StringUtils.isNullOrEmpty(response.getBody()))
				throw new DatabaseException(ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL");

			try {
				JSONObject data = response.getJson();

				// This DatabaseException is not a JSONException, so it passes the catch below
				// unchanged.
				if(!data.getBoolean("success"))
					throw new DatabaseException(ErrorCode.JSON_RETURNED_SUCCESS_FALSE, "Server returned JSON with 'Success = FALSE'");

				return parseDatasets(data);
			} catch(JSONException e) {
				throw new DatabaseException(ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned invalid response " + e.getLocalizedMessage());
			}
		} catch(IOException e) {
			throw new DatabaseException(ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL, Error: " + e.getLocalizedMessage());
		}
	}

	protected ArrayList<HSFDataSet> parseDatasets(JSONObject data) throws JSONException {
		ArrayList<HSFDataSet> downloads = new ArrayList<>();

		JSONObject results = data.getJSONObject("results");

		String baseURL = results.getString("baseURL");
		// A reply without baseURL or fileList throws here, so no partial list is returned.
		JSONArray dataSets = results.getJSONArray("fileList");

		for(int i = 0, n = dataSets.length(); i < n; i++) {
			JSONObject jsonObj = dataSets.getJSONObject(i);
			HSFDataSet dataSet = parseDataset(jsonObj);
			// The path is baseURL, a slash, then the file name; for example, base files and name
			// a.hsf give files/a.hsf.
			dataSet.setDownloadPath(baseURL + "/" + dataSet.getFileName());
			downloads.add(dataSet);
		}

		return downloads;
	}
}
