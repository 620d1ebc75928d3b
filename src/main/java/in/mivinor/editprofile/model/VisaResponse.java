package in.mivinor.editprofile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of visa-experiences/edit/{id}.json when the documents are saved: {"response": "..."}.
 */
public class VisaResponse {

    @SerializedName("response")
    @Expose
    private String response;

    public String getResponse() {
        return response;
    }
}
