/*
 * Firestore-mapped record of a private or group conversation, holding names, counts, membership
 * and block state. IgnoreExtraProperties lets documents carry keys with no matching member. Three
 * helpers shape data for display. getTime formats the timestamp or falls back to a clock string
 * resource. getLast_message supplies a prompt when there is no last message. getYocketerUUID picks
 * the other participant out of yocketer_names, given the session's user.
 */
package in.mivinor.messages.model;

import android.content.Context;

import com.google.firebase.firestore.IgnoreExtraProperties;

import in.mivinor.R;
import in.mivinor.utils.GetTime;
import in.mivinor.utils.SessionManagement;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Conversation {

    public String id, name, last_message;
    public String yocketerUUID, unique_conversation_id, logo, bg_image, description, status, year, term, blocked_by;
    public Date timestamp, created_at;
    public boolean is_group, is_official, blocked;
    public int messages_count, members_count;
    /**
     * Starts as an empty map, so getYocketerUUID loops over nothing rather than failing when no
     * names were mapped in.
     */
    public Map<String, String> yocketer_names = new HashMap<>();

    public List<String> group_members;

    public List<String> getGroup_members() {
        return group_members;
    }

    public void setGroup_members(List<String> group_members) {
        this.group_members = group_members;
    }

    /**
     * With no timestamp this returns the fa_clock_o string resource instead of a time; otherwise
     * GetTime formats the epoch milliseconds.
     */
    public String getTime(Context context) {
        if (timestamp == null) {
            return context.getResources().getString(R.string.fa_clock_o);
        }
        return GetTime.getTime(timestamp.getTime());
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getBlocked_by() {
        return blocked_by;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first key in yocketer_names that differs from the session user's UUID and also
     * stores it in yocketerUUID. For example, keys {A, B} with session user A give B. Key order
     * follows the map, so with more than two keys which one is chosen is not fixed. If the map is
     * empty or holds only the session user, the value stored earlier is returned, which starts as
     * null.
     */
    public String getYocketerUUID(SessionManagement session) {
        for (String uuid : yocketer_names.keySet()) {
            if (!uuid.equals(session.getUserUuid())) {
                yocketerUUID = uuid;
                break;
            }
        }
        return yocketerUUID;
    }

    public Map<String, String> getYocketer_names() {
        return yocketer_names;
    }

    public String getLast_message() {
        // A null last_message is shown as a fixed prompt; the field itself stays null.
        return (last_message == null) ? "Tap to chat with your fellow yocketers..." : last_message;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public String getLogo() {
        return logo;
    }

    public String getBg_image() {
        return bg_image;
    }

    public String getDescription() {
        return description;
    }

    public int getMessages_count() {
        return messages_count;
    }

    public int getMembers_count() {
        return members_count;
    }

    public boolean isGroup() {
        return this.is_group;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getYear() {
        return year;
    }

    public String getTerm() {
        return term;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOfficial() {
        return is_official;
    }
}
