/*
 * Common type for parsers that turn a search response's JSON object into an HSFResultSet.
 */
package places.search;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultParser {
    public abstract HSFResultSet parseResultSet(JSONObject jsonResult) throws JSONException;
}
