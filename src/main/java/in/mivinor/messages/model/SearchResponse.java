/*
 * Gson model that reads the users array into Member objects; getMembers returns null if the key is
 * absent.
 */
package in.mivinor.messages.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    @SerializedName("users")
    private List<Member> members;

    public List<Member> getMembers() {
        return members;
    }
}
