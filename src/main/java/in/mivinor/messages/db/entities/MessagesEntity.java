/*
 * Room table row for one chat message: the constructor takes the message text, sender,
 * conversation, conversation type, mute flag and a file type, and the getters read them back.
 * Every column is a public field except file_type, which Room reaches through its getter and
 * setter.
 */
package in.mivinor.messages.db.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class MessagesEntity {
    // Attributes
    @PrimaryKey
    public int id;

    private String file_type;

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public boolean isMute() {
        return isMute;
    }

    public int getConversation_type() {
        return conversation_type;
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

    public String getConversation_id() {
        return conversation_id;
    }

    public String getConversation_name() {
        return conversation_name;
    }

    public String message, sender_id, sender_name, conversation_id, conversation_name;
    public int conversation_type;
    public boolean isMute;
    
    public MessagesEntity(String message, String sender_id, String sender_name, String conversation_id, String conversation_name,
                          int conversation_type, boolean isMute, String type) {
        this.message = message;
        this.sender_id = sender_id;
        this.sender_name = sender_name;
        this.conversation_id = conversation_id;
        this.conversation_name = conversation_name;
        this.conversation_type = conversation_type;
        this.isMute = isMute;
        // The constructor's last argument, type, is stored in the file_type column.
        this.file_type=type;
    }
}
