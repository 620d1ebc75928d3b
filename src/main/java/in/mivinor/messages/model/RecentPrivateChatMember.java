/*
 * Chat participant with the same name, nickname, uuid and admin fields as Member but no
 * conversation id. It can be filled by Gson or by Firestore, and it is Serializable for passing in
 * a Bundle or Intent.
 */
package in.mivinor.messages.model;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@IgnoreExtraProperties
public class RecentPrivateChatMember implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("uuid")
    public String uuid;

    /**
     * Has no SerializedName, so Gson reads it from the key admin; it stays false when that key is
     * absent.
     */
    public boolean admin;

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
