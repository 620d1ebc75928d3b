/*
 * Holds two strings that Gson maps from the JSON keys "Q" and "A", with a getter and setter for
 * each; the fields are package-private, so classes in this package can also reach them directly.
 */
package in.mivinor.editprofile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisaQandAModel {


    @SerializedName("Q")
    @Expose
    String Q;

    @SerializedName("A")
    @Expose
    String A;


    public String getA() {
        return A;
    }

    public String getQ() {
        return Q;
    }

    public void setA(String a) {
        A = a;
    }

    public void setQ(String q) {
        Q = q;
    }
}
