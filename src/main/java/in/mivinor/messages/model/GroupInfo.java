/*
 * Gson model of a group's details read from a JSON response. Each field is bound to a snake_case
 * key by SerializedName, and group_chat_tags becomes a list of the inner GroupChatTag objects.
 * Only the tag list has a setter; everything else is read-only once parsed. Missing numeric keys
 * leave 0, missing booleans false, and missing strings or lists null.
 */
package in.mivinor.messages.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupInfo {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("logo")
    private String logo;
    @SerializedName("bg_image")
    private String bgImage;
    @SerializedName("description")
    private String description;
    /**
     * Read from the firestore_group_id key. Callers get it back unchanged through
     * getFirestoreGroupId.
     */
    @SerializedName("firestore_group_id")
    private String firestoreGroupId;
    @SerializedName("group_count")
    private int groupCount;
    @SerializedName("message_count")
    private int messageCount;
    @SerializedName("member_count")
    private int memberCount;
    @SerializedName("university_id")
    private int universityId;
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("term")
    private String term;
    /**
     * Parsed as an int, unlike the String year in Conversation, so Gson fails on a JSON year that
     * is not numeric.
     */
    @SerializedName("year")
    private int year;
    @SerializedName("is_official")
    private boolean isOfficial;
    @SerializedName("is_private")
    private boolean isPrivate;
    @SerializedName("created_by")
    private String createdBy;
    /**
     * Creation and update times stay as the raw JSON strings; nothing here parses them into dates.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Stays null, not empty, when the JSON has no group_chat_tags key.
     */
    @SerializedName("group_chat_tags")
    private List<GroupChatTag> groupChatTags = null;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getDescription() {
        return description;
    }

    public String getFirestoreGroupId() {
        return firestoreGroupId;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getUniversityId() {
        return universityId;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getTerm() {
        return term;
    }

    public int getYear() {
        return year;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public List<GroupChatTag> getGroupChatTags() {
        return groupChatTags;
    }

    public void setGroupChatTags(List<GroupChatTag> groupChatTags) {
        this.groupChatTags = groupChatTags;
    }

    /**
     * Uses boxed Integer, so a missing id or group_id stays null rather than 0 as in the outer
     * class. Expose only matters when Gson is built with excludeFieldsWithoutExposeAnnotation, and
     * the outer fields carry no Expose.
     */
    public class GroupChatTag {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("group_id")
        @Expose
        private Integer groupId;
        @SerializedName("tag")
        @Expose
        private String tag;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getGroupId() {
            return groupId;
        }

        public void setGroupId(Integer groupId) {
            this.groupId = groupId;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

    }
}
