/*
 * Chat member filled either by Gson, as in SearchResponse, or by Firestore, where
 * IgnoreExtraProperties skips unknown keys. Being Serializable, it can be stored in a Bundle or
 * Intent extra. Fields without SerializedName are still matched by Gson on their own names.
 */
package in.mivinor.messages.model;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@IgnoreExtraProperties
public class Member implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("uuid")
    public String uuid;

    public boolean admin;

    /**
     * Starts as an empty string rather than null, and stays that way until setConversation_id is
     * called or a source supplies the key.
     */
    public String conversation_id = "";

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
