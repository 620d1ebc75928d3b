/*
 * Carries four quarterly temperature strings and writes them to and reads them from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel is
 * read back by position. CREATOR is how Android rebuilds single instances and arrays.
 */
package in.mivinor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A university's temperatures for the four quarters of the year. Parcelable so a list of them
 * can travel in a Bundle to the comparer's Conditions tab.
 */
public class WeatherModel implements Parcelable {

    private String jan_mar, apr_jun, jul_sep, oct_dec;

    public WeatherModel(String jan_mar, String apr_jun, String jul_sep, String oct_dec) {
        this.jan_mar = jan_mar;
        this.apr_jun = apr_jun;
        this.jul_sep = jul_sep;
        this.oct_dec = oct_dec;
    }

    /**
     * Reads in exactly the order writeToParcel writes: jan_mar, apr_jun, jul_sep, oct_dec.
     * Changing the order on either side mixes up the quarters.
     */
    protected WeatherModel(Parcel in) {
        jan_mar = in.readString();
        apr_jun = in.readString();
        jul_sep = in.readString();
        oct_dec = in.readString();
    }

    public static final Creator<WeatherModel> CREATOR = new Creator<WeatherModel>() {
        @Override
        public WeatherModel createFromParcel(Parcel in) {
            return new WeatherModel(in);
        }

        @Override
        public WeatherModel[] newArray(int size) {
            return new WeatherModel[size];
        }
    };

    public String getJan_mar() {
        return jan_mar;
    }

    public String getApr_jun() {
        return apr_jun;
    }

    public String getJul_sep() {
        return jul_sep;
    }

    public String getOct_dec() {
        return oct_dec;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jan_mar);
        dest.writeString(apr_jun);
        dest.writeString(jul_sep);
        dest.writeString(oct_dec);
    }
}
