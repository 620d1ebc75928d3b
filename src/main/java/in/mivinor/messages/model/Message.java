/*
 * Firestore-mapped chat message with sender, text, reply-parent details, file attachment, spam
 * counters, edit flag and emoji reaction counts. PropertyName ties camelCase fields to document
 * keys, and the annotation is repeated on each matching getter so that both sides map to one key.
 * Identity rests on id alone: equals and hashCode ignore every other field. Two time helpers give
 * either a fixed-format stamp or GetTime's formatting.
 */
package in.mivinor.messages.model;

import android.content.Context;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;

import in.mivinor.R;
import in.mivinor.utils.GetTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@IgnoreExtraProperties
public class Message {

    private String sender_id, sender_name, message, conversation_id;
    private String parentID, parentMsg, parentName, parentFileUrl, parentFileType;
    private String id, type;
    /**
     * The same PropertyName sits on getFileUrl below, so the field and the getter resolve to the
     * one key file_url.
     */
    @PropertyName("file_url")
    private String fileUrl;
    @PropertyName("file_type")
    private String fileType;
    private Date timestamp;

    private int spam_count;
    /**
     * isEdited is exposed through isMessageEdited, whose PropertyName keeps the key isEdited
     * rather than the messageEdited that bean naming would derive.
     */
    private boolean isEdited, spam;
    @PropertyName("is_file")
    private boolean isFile;
    @PropertyName("is_group")
    private boolean isGroup;
    /**
     * Maps each reaction key to its count; stays null when the document has no emoji field.
     */
    private Map<String, Integer> emoji;



    @Override
    public boolean equals(Object obj) {
        // Two messages with the same id are equal even if their text or counters differ. A Message
        // whose id is null throws NullPointerException here and in hashCode, so id has to be set
        // before messages are compared or hashed.
        if (obj instanceof Message) {
            return this.id.equals(((Message) obj).getId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getParentFileType() {
        return parentFileType;
    }

    public void setParentFileType(String parentFileType) {
        this.parentFileType = parentFileType;
    }

    @PropertyName("is_file")
    public boolean isFile() {
        return isFile;
    }

    @PropertyName("file_type")
    public String getFileType() {
        return fileType;
    }

    @PropertyName("file_url")
    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * With no timestamp this uses the current time, so the message shows as sent now. The pattern
     * gives a two-digit day, month and year, then a 24-hour time. Locale.US keeps the digits
     * Western whatever the device locale is, while the time zone is still the device default.
     */
    public String getMsgTime() {
        long date;

        if (timestamp == null) {
            date = System.currentTimeMillis();
        } else {
            date = timestamp.getTime();
        }

        Date msgDate = new Date(date);
        return new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US).format(msgDate);
    }

    /**
     * Same fallback as Conversation.getTime: the fa_clock_o string resource when timestamp is
     * null, otherwise GetTime's formatting of the epoch milliseconds.
     */
    public String getTime(Context context) {
        if (timestamp == null) {
            return context.getResources().getString(R.string.fa_clock_o);
        }

        return GetTime.getTime(timestamp.getTime());
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getParentID() {
        return parentID;
    }

    public String getParentMsg() {
        return parentMsg;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentFileUrl() {
        return parentFileUrl;
    }

    public void setParentFileUrl(String parentFileUrl) {
        this.parentFileUrl = parentFileUrl;
    }

    public boolean isSpam() {
        return spam;
    }

    @PropertyName("isEdited")
    public boolean isMessageEdited() {
        return isEdited;
    }

    public int getSpam_count() {
        return spam_count;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public void setSpam_count(int spam_count) {
        this.spam_count = spam_count;
    }

    public Map<String, Integer> getEmoji() {
        return emoji;
    }

    @PropertyName("is_group")
    public boolean isGroup() {
        return isGroup;
    }

}
