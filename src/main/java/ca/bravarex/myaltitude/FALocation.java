/*
 * Holds one location reading and turns it into display text. Callers set the public latitude,
 * longitude, altitude and accuracy fields and then call calculateAll, which fills every text
 * field, so those stay null until that call. Altitude in meters feeds an estimated pressure in
 * inHg, which in turn feeds a water temperature. Numeric texts get their unit suffix raised and
 * shrunk by spanString, and coordinates are also written as degrees, minutes and seconds.
 */
package ca.bravarex.myaltitude;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class FALocation {

    public double mLatitude;
    public double mLongitude;
    public double mAltitude;
    public double mAccuracy;

    public String mDate;
    public String mLatitudeDMSText;
    public String mLongitudeDMSText;

    public SpannableString mAltitudeMeterText;
    public SpannableString mAltitudeFeetText;

    public SpannableString mLocationAccuracyMeterText;
    public SpannableString mLocationAccuracyFeetText;

    public SpannableString mLatitudeDDDText;
    public SpannableString mLongitudeDDDText;

    public SpannableString mPressureIOMText;
    public SpannableString mPressurePText;
    public SpannableString mPressureKPText;
    public SpannableString mPressureHPText;
    public SpannableString mPressurePSIText;
    public SpannableString mPressureMOMText;
    public SpannableString mWaterCText;
    public SpannableString mWaterFText;

    public void calculateAll() {

        // Not going to consider temperature here
        double elevation_meter = mAltitude;
        double elevation_feet = mAltitude * 3.28084;    // (1 / 0.3048)
        // Pressure in inHg is estimated from feet alone; at 0 ft the power term is 1, giving
        // 29.921, shown as "29.92 inHg".
        double pressure = 29.921 * Math.pow((1 - 6.8753e-06 * elevation_feet), 5.2559);
        // At 29.921 inHg the log is about 3.3985, so water_f comes out near 212.0 and water_c on
        // the next line near 100.0.
        double water_f = 49.161 * Math.log(pressure) + 44.932;
        double water_c = (5.0 / 9.0) * (water_f - 32);
        double psi = pressure * 0.491154152238114;

        mAltitudeMeterText = spanString(String.format(Locale.US, "%.2fm", elevation_meter), 1, 0.5f);
        mAltitudeFeetText = spanString(String.format(Locale.US, "%.2fft", elevation_feet), 2, 0.5f);

        mLocationAccuracyMeterText = spanString(String.format(Locale.US, "±%.2fm", mAccuracy), 1, 0.8f);
        mLocationAccuracyFeetText = spanString(String.format(Locale.US, "±%.2fft", mAccuracy * 3.28084), 2, 0.8f);

        // Only the sign picks the hemisphere letter, so 0 reads as N or E; a suffix of 1 raises
        // just that letter.
        mLatitudeDDDText = spanString(String.format(Locale.US,"%.4f %s",Math.abs(mLatitude),(mLatitude < 0)? "S" : "N"), 1, 0.7f);
        mLongitudeDDDText = spanString(String.format(Locale.US,"%.4f %s",Math.abs(mLongitude),(mLongitude < 0)? "W" : "E"), 1, 0.7f);

        mLatitudeDMSText = Location2Degree(mLatitude);
        mLongitudeDMSText = Location2Degree(mLongitude);

        // Each suffix count covers the unit letters but not the space before them, for example 3
        // for "psi" and 4 for "inHg".
        mPressurePSIText = spanString(String.format(Locale.US, "%.2f psi", psi), 3, 0.6f);
        mPressurePText = spanString(String.format(Locale.US, "%.2f Pa", pressure * 3386.3886674557), 2, 0.6f);
        mPressureKPText = spanString(String.format(Locale.US, "%.2f kPa", pressure * 3.3863886674557), 3, 0.6f);
        mPressureHPText = spanString(String.format(Locale.US, "%.2f hPa", pressure * 33.863886674557), 3, 0.6f);
        mPressureIOMText = spanString(String.format(Locale.US, "%.2f inHg", pressure), 4, 0.6f);
        mPressureMOMText = spanString(String.format(Locale.US, "%.2f mmHg", pressure * 25.4000013114256), 4, 0.6f);
        mWaterCText = spanString(String.format(Locale.US, "%.2f°C", water_c), 2, 0.6f);
        mWaterFText = spanString(String.format(Locale.US, "%.2f°F", water_f), 2, 0.6f);

        Date date = new Date();
        // mDate is the time of this call in the device's locale, not a time carried with the
        // location.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        mDate = dateFormat.format(date);
    }

    private String Location2Degree(double loc) {
        int deg; // the degrees as integer
        int min; // the minutes as integer
        int sec; // the seconds as integer
        boolean neg = false; // boolean if it's negative location

        // determine if it's a negative location
        neg = (loc < 0) ? true : false;

        loc = Math.abs(loc); // use ABS value to split the single values

        // For 45.5125, deg is 45, the fraction becomes 1845 seconds, min is 30 and sec 45, giving
        // "45° 30′ 45″"; -73.25 gives "-73° 15′ 0″".
        deg = (int) Math.floor(loc); // extract the degrees by flooring the
        // single value
        loc = loc - deg; // subtract the degrees
        loc = Math.round(loc * 3600e6) / 1e6; // convert the rest to seconds; the rounding keeps float error (45.5125 gave 44″) from the truncation below
        // The cast binds to loc before the division, so this is integer division that leaves the
        // remaining seconds for the next step.
        min = (int) loc / 60; // the minutes are the seconds divided by 60
        loc = loc - (min * 60); // subtract the result
        // Seconds are truncated, not rounded, so fractions of a second are dropped from the text.
        sec = (int) loc; // convert the rest to seconds, should be the rest (<
        // 60)

        return String.format(Locale.US, "%s%d° %d′ %d″",
                (neg ? "-" : ""), deg, min, sec);
    }

    private SpannableString spanString(String text, int suffix, float resize) {
        SpannableString spannable = new SpannableString(text);
        // The last suffix characters, the unit, are superscripted and scaled by resize; for
        // "12.34m" with suffix 1 only "m" changes. The text must be at least suffix characters
        // long, as every formatted string in calculateAll is.
        spannable.setSpan(new SuperscriptSpan(), text.length() - suffix, text.length(), 0);
        spannable.setSpan(new RelativeSizeSpan(resize), text.length() - suffix, text.length(), 0);
        return spannable;
    }

}
