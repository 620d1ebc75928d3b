/*
 * Gson model that maps the JSON "uuid" field into a public string.
 */
package in.mivinor.main.model;

import com.google.gson.annotations.SerializedName;

public class UserUuidResponse {

    @SerializedName("uuid")
    public String uuid;

    public String getUuid() {
        return uuid;
    }
}
