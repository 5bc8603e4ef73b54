package com.zaldalin.fac.finder.search;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zaldalin.fac.finder.DistanceUtils;
import com.zaldalin.fac.finder.DistanceUtils.DistanceUnit;
import com.zaldalin.fac.finder.DistanceUtils.MeasurementSystem;
import com.shaw.wififinder.R;

/** Used to display a formatted distance value, based on the current unit system and the distance value **/

@SuppressLint("DefaultLocale")
public class DistanceFormatter {
  /**
   * units is the chosen measurement system; unit is the specific unit picked by updateUnit for the
   * current distance.
   */
  protected MeasurementSystem units;
  protected DistanceUnit unit;

  // Distance in meters
  float distance;
  // Distance expressed in selected units
  float convertedDistance;

  /**
   * Get the name of current distance unit
   * @param context context for localized strings
   * @return the name of current distance unit
   */
  private String getUnitName(Context context) {
    // Returns an empty name if no unit has been picked yet.
    String unitStr = "";
    // unit is null until updateUnit has picked one, and switching on null throws; the public
    // getters call updateUnit first.
    switch (unit) {
      case METERS:
        unitStr = context.getString(R.string.unit_meters);
        break;
      case KILOMETERS:
        unitStr = context.getString(R.string.unit_kilometers);
        break;
      case MILES:
        unitStr = context.getString(R.string.unit_miles);
        break;
      case YARDS:
        unitStr = context.getString(R.string.unit_yards);
        break;
      case FEET:
        unitStr = context.getString(R.string.unit_feet);
        break;
      default:
        unitStr = "";
        break;
    }

    return unitStr;
  }

  /**
   * Get abbreviation name of current distance unit
   * @param context context for localized strings
   * @return abbreviation name of current distance unit
   */
  private String getUnitAbbreviation(Context context) {
    String unitStr = "";
    switch (unit) {
      case METERS:
        unitStr = context.getString(R.string.unit_meters_abbr);
        break;
      case KILOMETERS:
        unitStr = context.getString(R.string.unit_kilometers_abbr);
        break;
      case MILES:
        unitStr = context.getString(R.string.unit_miles_abbr);
        break;
      case YARDS:
        unitStr = context.getString(R.string.unit_yards_abbr);
        break;
      case FEET:
        unitStr = context.getString(R.string.unit_feet_abbr);
        break;
      default:
        unitStr = "";
        break;
    }
    return unitStr;
  }

  /**
   * The distance format code to use when displaying the distance label
   *
   * @return The distance format code to use when displaying the distance label, without units
   */
  private String formatValue() {
    String distStr = "";
    switch (unit) {
      case METERS:
        distStr = String.format("%.0f", convertedDistance);
        break;

      case KILOMETERS:
        // Large values drop decimals: 150.4 km prints as "150" and 12.345 km as "12.35". The %.2f
        // format ignores the locale setting.
        if (convertedDistance > 99) {
          distStr = String.format("%.0f", convertedDistance);
        } else {
          distStr = String.format("%.2f", convertedDistance);
        }
        break;

      case YARDS:
        distStr = String.format("%.0f", convertedDistance);
        break;

      case MILES:
        if (convertedDistance > 99) {
          distStr = String.format("%.0f", convertedDistance);
        } else {
          distStr = String.format("%.2f", convertedDistance);
        }
        break;
      case FEET:
        distStr = String.format("%.0f", convertedDistance);
        break;
      default:
        break;
    }

    return distStr;
  }

  /**
   * Update the current unit
   */
  protected void updateUnit() {
    // Metric switches to kilometres above 1000 m, so exactly 1000 m still shows as "1000 m".
    if (units == MeasurementSystem.METRIC) {
      if (distance > 1000) {
        unit = DistanceUnit.KILOMETERS;
        convertedDistance = DistanceUtils.metersToKilometers(distance);
      }else{
        unit = DistanceUnit.METERS;
        convertedDistance = distance;
      }
    } else if (units == MeasurementSystem.IMPERIAL) {
      // Imperial switches to miles above 250 yards (about 229 m); below that the yard value is
      // kept as it is.
      convertedDistance = DistanceUtils.metersToYards(distance);
      if(convertedDistance > 250) {
        unit = DistanceUnit.MILES;
        convertedDistance = DistanceUtils.metersToMiles(distance);
      } else {
        unit = DistanceUnit.YARDS;
      }
    } else {
      // Do nothing
    }
  }

  public float getDistance() {
    return distance;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  public void setUnitSystem(MeasurementSystem unit) {
    this.units = unit;
  }

  /**
   * Get a string representing the current distance with the appropriate unit
   * @param context for localized strings
   * @return string representing the current distance with the appropriate unit
   */
  public String getFormattedDistance(Context context) {
    // The unit is recomputed on each call, so setDistance or setUnitSystem takes effect right
    // away.
    updateUnit();

    return formatValue().concat(" ").concat(getUnitName(context));
  }

  /**
   * Get a string representing the current distance with the appropriate unit in abbreviation format
   * @param context for localized strings
   * @return string representing the current distance with the appropriate unit in abbreviation format
   */
  public String getFormattedDistanceAbbr(Context context) {
    updateUnit();

    return formatValue().concat(" ").concat(getUnitAbbreviation(context));
  }

}
