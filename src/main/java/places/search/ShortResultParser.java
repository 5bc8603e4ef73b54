/*
 * Parses short search results, where each row of results.resultList carries only a position, into
 * an HSFResultSet. The set is typed RTShort, or RTNone when the list is empty.
 */
package places.search;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortResultParser extends ResultParser {

    private HSFHotspot parseHotspot(JSONArray jsonArray) throws JSONException {

        HSFHotspot thisHotspot = new HSFHotspot();

        // Positions 0 and 1 are latitude and longitude. Unlike the full parser there is no null
        // check, so a row without numbers at both positions throws JSONException and the whole
        // parse fails.
        thisHotspot.setLat(jsonArray.getDouble(0));
        thisHotspot.setLon(jsonArray.getDouble(1));

        return thisHotspot;
    }

    @Override
    public HSFResultSet parseResultSet(JSONObject jsonResult) throws JSONException {
        JSONArray resultListArray = jsonResult.getJSONObject("results").getJSONArray("resultList");

        HSFResultSet thisResultSet = new HSFResultSet();
        for(int loopCounter = 0;loopCounter < resultListArray.length();loopCounter ++){
            JSONArray thisHotspotArray = resultListArray.getJSONArray(loopCounter);
            HSFHotspot thisHotspot = parseHotspot(thisHotspotArray);
            // Every row is added, since no row is skipped here.
            thisResultSet.getResults().add(thisHotspot);
            if(thisHotspot.isAmenity()){
                thisResultSet.setContainsAmenity(true);
            }
        }
        HSFResultSet.HSFResultType resultType = HSFResultSet.HSFResultType.RTNone;
        if(thisResultSet.getCount() != 0){
            resultType = HSFResultSet.HSFResultType.RTShort;
        }
        thisResultSet.setResultsType(resultType);
        return thisResultSet;
    }

}
