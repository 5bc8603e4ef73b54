/*
 * Gson adapter that converts an HSFGeoLocation to and from a JSON object; SearchHistory uses it to
 * store entries. Writing emits the optional northeast bound, placemark and southwest bound as
 * nested latitude/longitude objects, followed by the type and the unique search string. Reading
 * builds a new HSFGeoLocation from either the long field names or single-letter keys and skips
 * anything unrecognised. Only latitude and longitude survive a round trip, so other Location data
 * is dropped.
 */
package com.zaldalin.fac.settings;

import android.location.Location;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import java.io.IOException;

public class HSFGeoLocationTypeAdapter extends TypeAdapter<HSFGeoLocation> {

    @Override
    public void write(JsonWriter writer, HSFGeoLocation location) throws IOException {
        // A null location becomes JSON null, which read turns back into null.
        if (location == null) {
            writer.nullValue();
            return;
        }

        writer.beginObject();
        Location neRegionBounds = location.getNeRegionBound();
        // Each location is written only when present, so on read a missing key leaves that
        // property unset.
        if (neRegionBounds != null) {
            writer.name("mNeRegionBounds");
            writer.beginObject();
            writer.name("mLatitude").value(neRegionBounds.getLatitude());
            writer.name("mLongitude").value(neRegionBounds.getLongitude());
            writer.endObject();
        }

        Location placemark = location.getPlacemark();
        if (placemark != null) {
            writer.name("mPlacemark");
            writer.beginObject();
            writer.name("mLatitude").value(placemark.getLatitude());
            writer.name("mLongitude").value(placemark.getLongitude());
            writer.endObject();
        }

        Location swRegionBounds = location.getSwRegionBound();
        if (swRegionBounds != null) {
            writer.name("mSwRegionBounds");
            writer.beginObject();
            writer.name("mLatitude").value(swRegionBounds.getLatitude());
            writer.name("mLongitude").value(swRegionBounds.getLongitude());
            writer.endObject();
        }

        // String.valueOf writes the enum constant's name; a null type becomes the text "null",
        // which read maps to GLTSearchString.
        writer.name("mType").value(String.valueOf(location.getType()));
        writer.name("mUniqueSearchString").value(location.getUniqueSearchString());

        writer.endObject();
    }

    @Override
    public HSFGeoLocation read(JsonReader reader) throws IOException {
        // The null token is consumed so the enclosing reader moves on to the next value.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        HSFGeoLocation hsfGeoLocation = new HSFGeoLocation();

        // Keys are handled in whatever order they arrive; a repeated key overwrites the earlier
        // value.
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {

                case "mNeRegionBounds":
                // The single-letter key is parsed exactly like mNeRegionBounds, so JSON using
                // either spelling gives the same result.
                case "d": {
                    // Only latitude and longitude are filled in; a coordinate missing from the
                    // JSON keeps Location's default of 0.0.
                    Location neRegionBounds = new Location("");
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "mLatitude": {
                                neRegionBounds.setLatitude(reader.nextDouble());
                                break;
                            }
                            case "mLongitude": {
                                neRegionBounds.setLongitude(reader.nextDouble());
                                break;
                            }
                            default: {
                                // Unknown keys inside the nested object are skipped together with
                                // their whole value, leaving the reader ready for endObject.
                                reader.skipValue();
                                break;
                            }
                        }
                    }
                    reader.endObject();

                    hsfGeoLocation.setNeRegionBound(neRegionBounds);
                    break;
                }

                case "mPlacemark":
                // Parsed the same way as the northeast bound, with b as the alternative key.
                case "b": {
                    Location placemark = new Location("");
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "mLatitude": {
                                placemark.setLatitude(reader.nextDouble());
                                break;
                            }
                            case "mLongitude": {
                                placemark.setLongitude(reader.nextDouble());
                                break;
                            }
                            default: {
                                reader.skipValue();
                                break;
                            }
                        }
                    }
                    reader.endObject();

                    hsfGeoLocation.setPlacemark(placemark);
                    break;
                }

                case "mSwRegionBounds":
                // Parsed the same way again and stored as the southwest bound, with e as the
                // alternative key.
                case "e": {
                    Location swRegionBounds = new Location("");
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "mLatitude": {
                                swRegionBounds.setLatitude(reader.nextDouble());
                                break;
                            }
                            case "mLongitude": {
                                swRegionBounds.setLongitude(reader.nextDouble());
                                break;
                            }
                            default: {
                                reader.skipValue();
                                break;
                            }
                        }
                    }
                    reader.endObject();

                    hsfGeoLocation.setSwRegionBound(swRegionBounds);
                    break;
                }

                case "mType":
                case "a": {
                    String type = reader.nextString();

                    HSFGeoLocation.HSFGeoLocationType type2;
                    // Only the exact text GLTCoordinate selects the coordinate type; any other
                    // string, such as "null" or an unknown name, falls back to GLTSearchString.
                    if (type.contentEquals("GLTCoordinate")) {
                        type2 = HSFGeoLocation.HSFGeoLocationType.GLTCoordinate;
                    } else {
                        type2 = HSFGeoLocation.HSFGeoLocationType.GLTSearchString;
                    }
                    hsfGeoLocation.setType(type2);

                    break;
                }

                case "mUniqueSearchString":
                case "c": {
                    hsfGeoLocation.setUniqueSearchString(reader.nextString());
                    break;
                }

                default:
                    // Unknown top-level keys are skipped whole, so extra fields do not stop
                    // reading.
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();

        return hsfGeoLocation;
    }
}
