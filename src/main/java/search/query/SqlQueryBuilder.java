/*
 * Builds SQLite SELECT text over databases attached to a DatabaseHelper, one SELECT per attached
 * dataset, or per dataset and meta dataset pair, joined by joinUnionAll. The templates carry
 * tokens that are replaced by plain string substitution: %@ for the dataset's schema name, @% for
 * the meta dataset's and @current_timestamp% for the current time in seconds. Keywords pass
 * through escapeSearchTerm before being spliced in for a full-text MATCH, while coordinates and
 * site IDs are concatenated as they are. With no attached datasets every builder returns an empty
 * string.
 */
package search.query;

import android.database.DatabaseUtils;
import android.location.Location;
import android.os.Build;

import d.e.a.database.DatabaseHelper;
import app.net.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlQueryBuilder {

    /**
     * Build a site search query from the provided databases and bounding coordinates.
     * When meta datasets are attached, amenity information is included.
     */
    public static String buildAmenityQuery(DatabaseHelper databaseHelper, Location coordA, Location coordB) {
        List<String> queries = new ArrayList<>();

        // hasMetaDatasets picks one template for the whole call, so every SELECT in the union has
        // the same columns; the meta template adds an isAmenity column.
        List<String> attachedDatasets = databaseHelper.getAttachedDatasets();
        List<String> attachedMetaDatasets = databaseHelper.getAttachedMetaDatasets();
        if(databaseHelper.hasMetaDatasets()){
            for(String databaseName:attachedDatasets){
                // Read once per dataset, so SELECTs for different datasets can carry timestamps a
                // second apart.
                long currentTime = TimeUtils.currentTimeSeconds();

                // A site counts as an amenity when canBeAmenity is 1, its postcode is in
                // amenityZipCode, and that zip code's amenityGroup endDate is later than now or
                // empty. Such a site has its ssid returned as propertyValue + '|' + ssid, e.g.
                // 'PV|abc', with isAmenity 1. Any other site keeps its ssid and gets isAmenity 0.
                // The comma join pairs every site with each amenityProperties row whose key is
                // amenity_ssid. Unqualified tables like operators are resolved by SQLite's search
                // order over the main and attached databases.
                String actualQuery =
                        "SELECT s.siteUID, s.siteTypeUID, s.siteCategory, s.siteName, s.address1, s.address2, s.town, s.county, " +
                                "s.postcode, s.countryUID, s.latitude, s.longitude, s.siteDescription, s.siteWebsite, " +
                                "s.sitePhone, (SELECT CASE WHEN (s.canBeAmenity = 1 AND a.zipCode = s.postcode AND (ag.endDate > @current_timestamp% OR ag.endDate = \"\")) " +
                                //Prepend ssid with amenity property value
                                "THEN (p.propertyValue || '|' || s.ssid)" + /* if true */
                                " ELSE s.ssid END) AS ssid, " + /* if false */
                                "s.serviceProviderBrand, o.operatorName, o.operatorUID, c.countryName, " +
                                "t.siteTypeName, ca.categoryName, " +
                                //Mark whether is amenity
                                "(SELECT CASE WHEN (s.canBeAmenity = 1 AND a.zipCode = s.postcode AND (ag.endDate > @current_timestamp% OR ag.endDate = \"\")) THEN 1 ELSE 0 END) AS isAmenity FROM " +
                                "%@.sites s, " +
                                "@%.amenityProperties p " +
                                "INNER JOIN " +
                                "operators o ON s.operatorUID = o.operatorUID " +
                                "INNER JOIN " +
                                "countries c ON s.countryUID = c.countryUID " +
                                "INNER JOIN " +
                                "siteTypes t ON s.siteTypeUID = t.siteTypeUID " +
                                "LEFT JOIN " +
                                "siteCategories ca ON s.siteCategory = ca.categoryUID " +
                                "LEFT JOIN " +
                                "amenityZipCode a ON s.postcode = a.zipCode " +
                                "LEFT JOIN " +
                                "amenityGroup ag ON a.amenityGroupId = ag.id " +
                                "WHERE p.propertyKey = 'amenity_ssid' AND";

                // The schema name is substituted literally. The timestamp pattern contains no
                // regex metacharacters, so replaceAll behaves as a literal replace here.
                actualQuery = actualQuery.
                        replace("%@", databaseName).
                        replaceAll("@current_timestamp%",Long.toString(currentTime));


                // One SELECT per meta dataset, so 2 datasets and 3 meta datasets give 6 SELECTs,
                // each finished after the template's trailing AND.
                for (String metaDatasetName:attachedMetaDatasets){
                    // BETWEEN needs its lower bound first, so coordB must hold the smaller
                    // latitude and longitude and coordA the larger; swapped corners match no rows.
                    String metaQuery = actualQuery.replace("@%", metaDatasetName).concat(
                            " s.latitude BETWEEN " + coordB.getLatitude() + " AND " + coordA.getLatitude() + " " +
                                    "AND s.longitude BETWEEN " + coordB.getLongitude() + " AND " + coordA.getLongitude());

                    queries.add(metaQuery);
                }
            }
        }else{
            // Without meta datasets the amenity joins are left out and s.ssid is returned
            // unchanged.
            for(String databaseName:attachedDatasets){
                String queryText =
                        "SELECT s.siteUID, s.siteTypeUID, s.siteCategory, s.siteName, s.address1, s.address2, s.town, s.county, " +
                                "s.postcode, s.countryUID, s.latitude, s.longitude, s.siteDescription, s.siteWebsite, " +
                                "s.sitePhone, s.ssid, s.serviceProviderBrand, o.operatorName, o.operatorUID, c.countryName, " +
                                "t.siteTypeName, ca.categoryName FROM " +
                                "%@.sites s " +
                                "INNER JOIN " +
                                "operators o ON s.operatorUID = o.operatorUID " +
                                "INNER JOIN " +
                                "countries c ON s.countryUID = c.countryUID " +
                                "INNER JOIN " +
                                "siteTypes t ON s.siteTypeUID = t.siteTypeUID " +
                                "LEFT JOIN " +
                                "siteCategories ca ON s.siteCategory = ca.categoryUID " +
                                "WHERE";

                queryText = queryText.replace("%@", databaseName).concat(
                        " s.latitude BETWEEN " + coordB.getLatitude() + " AND " + coordA.getLatitude() + " " +
                                "AND s.longitude BETWEEN " + coordB.getLongitude() + " AND " + coordA.getLongitude());

                queries.add(queryText);
            }
        }



        return joinUnionAll(queries);
    }

    /**
     * Build a site search query from the provided database and keyword.
     * Uses the full-text search capacity of the database's virtualSites table.
     */
    public static String buildVirtualSiteQuery(DatabaseHelper databaseHelper, String keyword) {
        // The escaped keyword is already a single-quoted SQL literal, so it is concatenated
        // without adding quotes.
        String escaped = escapeSearchTerm(keyword);

        List<String> attachedDatasets = databaseHelper.getAttachedDatasets();
        List<String> queries = new ArrayList<>();
        for(String databaseName:attachedDatasets){
            String queryText =
                    "SELECT s.siteUID, s.siteTypeUID, s.siteCategory, s.siteName, s.address1, s.address2, s.town, s.county, " +
                            "s.postcode, s.countryUID, s.latitude, s.longitude, s.siteDescription, s.siteWebsite, " +
                            "s.sitePhone, s.ssid, s.serviceProviderBrand, o.operatorName, o.operatorUID, c.countryName, " +
                            "t.siteTypeName, ca.categoryName FROM " +
                            "%@.sites s " +
                            "INNER JOIN " +
                            "operators o ON s.operatorUID = o.operatorUID " +
                            "INNER JOIN " +
                            "countries c ON s.countryUID = c.countryUID " +
                            "INNER JOIN " +
                            "siteTypes t ON s.siteTypeUID = t.siteTypeUID " +
                            "INNER JOIN " +
                            "%@.virtualSites vs ON vs.siteUID = s.siteUID " +
                            "LEFT JOIN " +
                            "siteCategories ca ON s.siteCategory = ca.categoryUID " +
                            "WHERE";

            // replaceAll fills both %@ tokens, for sites and virtualSites, with the same schema
            // name; meta datasets play no part in this search.
            queryText = queryText.replaceAll("%@", databaseName).concat(
                    " virtualSites MATCH " + escaped);

            queries.add(queryText);
        }

        return joinUnionAll(queries);
    }

    /**
     * Build an site search query from the provided database and siteIDs.
     */
    public static String buildSiteIdQuery(DatabaseHelper databaseHelper, List<String> sitesIds) {
        List<String> attachedDatasets = databaseHelper.getAttachedDatasets();
        List<String> attachedMetaDatasets = databaseHelper.getAttachedMetaDatasets();
        boolean hasMetaDatasets = databaseHelper.hasMetaDatasets();
        List<String> queries = new ArrayList<>();
        String queryText;
        String siteUidList = "";
        // Builds "12,34," from ["12", "34"], then cuts the last comma to get "12,34"; IDs enter
        // the IN list unquoted, as written. An empty sitesIds reaches substring(0, -1), which
        // throws StringIndexOutOfBoundsException.
        for(String id:sitesIds){
            siteUidList = siteUidList.concat(id + ",");
        }
        siteUidList = siteUidList.substring(0, siteUidList.length() - 1);
        if(hasMetaDatasets){
            for(String databaseName:attachedDatasets){
                // Uses the same amenity template as buildAmenityQuery, with one timestamp per
                // dataset substituted inside the meta loop.
                long currentTime = TimeUtils.currentTimeSeconds();
                queryText =
                        "SELECT s.siteUID, s.siteTypeUID, s.siteCategory, s.siteName, s.address1, s.address2, s.town, s.county, " +
                                "s.postcode, s.countryUID, s.latitude, s.longitude, s.siteDescription, s.siteWebsite, " +
                                "s.sitePhone, (SELECT CASE WHEN (s.canBeAmenity = 1 AND a.zipCode = s.postcode AND (ag.endDate > @current_timestamp% OR ag.endDate = \"\")) " +
                                //Prepend ssid with amenity property value
                                "THEN (p.propertyValue || '|' || s.ssid)" + /* if true */
                                " ELSE s.ssid END) AS ssid, " + /* if false */
                                "s.serviceProviderBrand, o.operatorName, o.operatorUID, c.countryName, " +
                                "t.siteTypeName, ca.categoryName, " +
                                //Mark whether is amenity
                                "(SELECT CASE WHEN (s.canBeAmenity = 1 AND a.zipCode = s.postcode AND (ag.endDate > @current_timestamp% OR ag.endDate = \"\")) THEN 1 ELSE 0 END) AS isAmenity FROM " +
                                "%@.sites s, " +
                                "@%.amenityProperties p " +
                                "INNER JOIN " +
                                "operators o ON s.operatorUID = o.operatorUID " +
                                "INNER JOIN " +
                                "countries c ON s.countryUID = c.countryUID " +
                                "INNER JOIN " +
                                "siteTypes t ON s.siteTypeUID = t.siteTypeUID " +
                                "LEFT JOIN " +
                                "siteCategories ca ON s.siteCategory = ca.categoryUID " +
                                "LEFT JOIN " +
                                "amenityZipCode a ON s.postcode = a.zipCode " +
                                "LEFT JOIN " +
                                "amenityGroup ag ON a.amenityGroupId = ag.id " +
                                "WHERE p.propertyKey = 'amenity_ssid' AND";

                queryText = queryText.replaceAll("%@", databaseName);

                // One SELECT per dataset and meta dataset pair, each ending with the ID filter
                // after the trailing AND.
                for(String metaDatasetName:attachedMetaDatasets){
                    String metaQuery = queryText.replace("@%", metaDatasetName)
                            .replaceAll("@current_timestamp%", Long.toString(currentTime))
                            .concat(" s.siteUID IN (" + siteUidList + ")");

                    queries.add(metaQuery);
                }

            }
        } else{
            // Without meta datasets there is one plain SELECT per dataset, filtered by the same ID
            // list.
            for(String databaseName:attachedDatasets){
                queryText =
                        "SELECT s.siteUID, s.siteTypeUID, s.siteCategory, s.siteName, s.address1, s.address2, s.town, s.county, " +
                                "s.postcode, s.countryUID, s.latitude, s.longitude, s.siteDescription, s.siteWebsite, " +
                                "s.sitePhone, s.ssid, s.serviceProviderBrand, o.operatorName, o.operatorUID, c.countryName, " +
                                "t.siteTypeName, ca.categoryName FROM " +
                                "%@.sites s " +
                                "INNER JOIN " +
                                "operators o ON s.operatorUID = o.operatorUID " +
                                "INNER JOIN " +
                                "countries c ON s.countryUID = c.countryUID " +
                                "INNER JOIN " +
                                "siteTypes t ON s.siteTypeUID = t.siteTypeUID " +
                                "LEFT JOIN " +
                                "siteCategories ca ON s.siteCategory = ca.categoryUID " +
                                "WHERE";

                queryText = queryText.replaceAll("%@", databaseName).concat(" s.siteUID IN (" + siteUidList + ")");

                queries.add(queryText);
            }
        }



        return joinUnionAll(queries);
    }

    /**
     * Turn a string in csv format into a quoted csv string:
     * Input:
     * one, two,three
     * <p/>
     * Output
     * "one","two","three"
     *
     * @param input A string in csv format
     * @return A string in quoted csv format
     */
    private static String quoteList(String input) {
        // The pattern eats whitespace around each comma. An empty input still splits into one
        // empty part and yields "" wrapped in quotes, since the builder is never empty here.
        String[] split = input.split("\\s*,\\s*");
        StringBuilder builder = new StringBuilder();
        for (String part : split) {
            builder.append("\"");
            builder.append(part);
            builder.append("\"");
            builder.append(",");
        }

        // Cuts the comma appended after the last part.
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    /**
     * Puts " UNION ALL " only between items, e.g. [q1, q2, q3] gives "q1 UNION ALL q2 UNION ALL
     * q3". One item comes back unchanged and an empty list gives "". UNION ALL keeps duplicate
     * rows coming from different databases.
     */
    private static String joinUnionAll(List<String> queries) {
        String result = "";
        for (int i = 0; i < queries.size(); i++) {
            String query = queries.get(i);
            result = result.concat(i == 0 ? query : " UNION ALL " + query);
        }
        return result;
    }

    /**
     * Returns distinct town, county and country abbreviation rows whose virtualSites addressText
     * matches the keyword. DISTINCT works within each SELECT, so a place present in two datasets
     * appears twice.
     */
    public static String buildAddressQuery(DatabaseHelper databaseHelper, String keyword) {
        String escaped = escapeSearchTerm(keyword);

        List<String> attachedDatasets = databaseHelper.getAttachedDatasets();
        List<String> queries = new ArrayList<>();
        for(String databaseName:attachedDatasets){
            String queryText =
                    "SELECT DISTINCT s.town, s.county, c.countryAbbreviation " +
                            "FROM %@.sites s " +
                            "INNER JOIN countries c ON s.countryUID = c.countryUID " +
                            "INNER JOIN %@.virtualSites vs ON vs.siteUID = s.siteUID " +
                            "WHERE";

            queryText = queryText.replaceAll("%@", databaseName).concat(" vs.addressText MATCH " + escaped);

            queries.add(queryText);
        }

        return joinUnionAll(queries);
    }

    private static String escapeSearchTerm(String keyword) {
        // On API 19 and below, hyphens become spaces; on later versions the input is read as a
        // comma list with each item double-quoted. sqlEscapeString then wraps the result in single
        // quotes and doubles any embedded single quote, e.g. one, two becomes '"one","two"'.
        keyword = Build.VERSION.SDK_INT <= 19 ? toSpaceSeparated(keyword) : quoteList(keyword);
        return DatabaseUtils.sqlEscapeString(keyword);
    }

    private static String toSpaceSeparated(String input) {
        // Splits on hyphens with any surrounding whitespace and joins with single spaces, e.g.
        // "wi-fi - zone" becomes "wi fi zone".
        String[] split = input.split("\\s*-\\s*");
        StringBuilder builder = new StringBuilder();
        for (String part : split) {
            builder.append(part);
            builder.append(" ");
        }

        // Drops the space appended after the last part.
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }
}
