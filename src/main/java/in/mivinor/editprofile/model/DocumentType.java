package in.mivinor.editprofile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A visa document kind offered by visa-experiences/add.json, e.g. {"id": 3, "title": "Bank
 * statement"}.
 */
public class DocumentType {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
