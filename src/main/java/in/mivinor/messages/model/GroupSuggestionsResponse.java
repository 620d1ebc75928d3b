/*
 * Gson model for a list of group suggestions in which each entry wraps its group under a
 * GroupChats key. Callers go from the list to a GroupSuggestion and then to its GroupChats to read
 * the id, name, description, images and member count. SimilarGroupsResponse reuses GroupChats as a
 * flat list without the wrapper.
 */
package in.mivinor.messages.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupSuggestionsResponse {

    @SerializedName("groupSuggestions")
    @Expose
    public List<GroupSuggestion> groupSuggestions;

    public List<GroupSuggestion> getGroupSuggestions() {
        return groupSuggestions;
    }

    /**
     * Holds only the nested GroupChats object, and getGroupChats returns null when an entry lacks
     * that key.
     */
    public class GroupSuggestion {
        @SerializedName("GroupChats")
        @Expose
        private GroupChats groupChats;

        public GroupChats getGroupChats() {
            return groupChats;
        }
    }

    public class GroupChats {

        @SerializedName("firestore_group_id")
        @Expose
        private String firestoreGroupId;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("logo")
        @Expose
        private String logo;

        @SerializedName("bg_image")
        @Expose
        private String bgImage;

        /**
         * Left at 0 when member_count is absent, so a missing count cannot be told apart from an
         * empty group.
         */
        @SerializedName("member_count")
        @Expose
        private int member_count;

        public int getMember_count() {
            return member_count;
        }

        public String getFirestoreGroupId() {
            return firestoreGroupId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getLogo() {
            return logo;
        }

        public String getBgImage() {
            return bgImage;
        }
    }
}
