/*
 * Parses full search results, where each hotspot is a JSON array with fields at fixed positions,
 * into an HSFResultSet. parseResultSet walks results.resultList, turns each row into an HSFHotspot
 * with parseHotspot, and keeps only rows that have coordinates. The set is marked as containing an
 * amenity when any kept hotspot is one.
 */
package places.search;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullResultParser extends ResultParser {

    private HSFHotspot parseHotspot(JSONArray jsonArray) throws JSONException {

        HSFHotspot thisHotspot = new HSFHotspot();

        // Positions 12 and 13 hold latitude and longitude. A row lacking either gives null, and
        // parseResultSet drops it. Every other field is optional and left unset when its position
        // is JSON null or past the end of a shorter row.
        if(!jsonArray.isNull(12) && !jsonArray.isNull(13)){
            thisHotspot.setLat(jsonArray.getDouble(12));
            thisHotspot.setLon(jsonArray.getDouble(13));
        }else{
            return null;
        }

        if(!jsonArray.isNull(0)) {
            thisHotspot.setUID(jsonArray.getString(0));
        }
        if(!jsonArray.isNull(1)) {
            thisHotspot.setTypeUID(jsonArray.getString(1));
        }
        if(!jsonArray.isNull(3)) {
            thisHotspot.setCategoryUID(jsonArray.getString(3));
        }
        if(!jsonArray.isNull(4)) {
            thisHotspot.setCategoryDescription(jsonArray.getString(4));
        }
        if(!jsonArray.isNull(5)) {
            thisHotspot.setName(jsonArray.getString(5));
        }
        if(!jsonArray.isNull(6)) {
            thisHotspot.setAddress1(jsonArray.getString(6));
        }
        if(!jsonArray.isNull(7)) {
            thisHotspot.setAddress2(jsonArray.getString(7));
        }
        if(!jsonArray.isNull(8)) {
            thisHotspot.setTown(jsonArray.getString(8));
        }
        if(!jsonArray.isNull(9)) {
            thisHotspot.setCounty(jsonArray.getString(9));
        }
        if(!jsonArray.isNull(10)) {
            thisHotspot.setPostcode(jsonArray.getString(10));
        }
        if(!jsonArray.isNull(11)) {
            thisHotspot.setCountry(jsonArray.getString(11));
        }

        if(!jsonArray.isNull(15)) {
            thisHotspot.setPhoneNumber(jsonArray.optString(15));
        }

        if(!jsonArray.isNull(16)) {
            thisHotspot.setWebsite(jsonArray.optString(16));
        }

        if(!jsonArray.isNull(19)) {
            thisHotspot.setSSID(jsonArray.optString(19));
        }

        if(!jsonArray.isNull(21)) {
            thisHotspot.setServiceProviderName(jsonArray.optString(21));
        }

        if(!jsonArray.isNull(22)) {
            thisHotspot.setCountryUID(jsonArray.getString(22));
        }
        // Positions 23 and 24 are integer flags, where 1 means true and any other number means
        // false.
        if(!jsonArray.isNull(23)) {int isAmenity = jsonArray.getInt(23); thisHotspot.setAmenity(isAmenity == 1);}
        if(!jsonArray.isNull(24)) {int isOffline = jsonArray.getInt(24); thisHotspot.setOffline(isOffline == 1);}

        return thisHotspot;
    }

    @Override
    public HSFResultSet parseResultSet(JSONObject jsonResult) throws JSONException {
        // A missing results object or resultList array throws JSONException to the caller.
        JSONArray resultListArray = jsonResult.getJSONObject("results").getJSONArray("resultList");

        HSFResultSet thisResultSet = new HSFResultSet();
        for(int loopCounter = 0;loopCounter < resultListArray.length();loopCounter ++){
            JSONArray thisHotspotArray = resultListArray.getJSONArray(loopCounter);
            HSFHotspot thisHotspot = parseHotspot(thisHotspotArray);
            if(thisHotspot != null){
                thisResultSet.getResults().add(thisHotspot);
                if(thisHotspot.isAmenity()){
                    thisResultSet.setContainsAmenity(true);
                }
            }
        }
        // The type is RTFull when at least one hotspot was kept and RTNone otherwise, including
        // when every row lacked coordinates.
        HSFResultSet.HSFResultType resultType = HSFResultSet.HSFResultType.RTNone;
        if(thisResultSet.getCount() != 0){
            resultType = HSFResultSet.HSFResultType.RTFull;
        }
        thisResultSet.setResultsType(resultType);
        return thisResultSet;
    }
}
