/*
 * Gson model that reads the groups array straight into GroupSuggestionsResponse.GroupChats items,
 * without the GroupSuggestion wrapper.
 */
package in.mivinor.messages.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimilarGroupsResponse {

    @SerializedName("groups")
    List<GroupSuggestionsResponse.GroupChats> groupChats;

    public List<GroupSuggestionsResponse.GroupChats> getGroupChats() {
        return groupChats;
    }
}
