/*
 * Gson wrapper whose groupInfo object is read into a GroupInfo; getGroupInfo returns null if that
 * key is absent.
 */
package in.mivinor.messages.model;

import com.google.gson.annotations.SerializedName;

public class GroupInfoResponse {

    @SerializedName("groupInfo")
    private GroupInfo groupInfo;

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }
}
