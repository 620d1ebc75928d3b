/*
 * Gson target for a response whose "users" array is mapped to a private list of
 * YocketerMentionable items, read and replaced through the accessor pair.
 */
package in.mivinor.discussions.model.response;

import com.google.gson.annotations.SerializedName;

import in.mivinor.discussions.model.YocketerMentionable;

import java.util.List;

public class YocketerResponse {

    @SerializedName("users")
    private List<YocketerMentionable> users;

    public List<YocketerMentionable> getUsers() {
        return users;
    }

    public void setUsers(List<YocketerMentionable> users) {
        this.users = users;
    }
}
