/*
 * Plain holder for one row of the chat or notification tables, with getters, setters and two
 * constructors that fill the common columns. The id has a setter but no getter here. conv_id and
 * action_id are filled only by their setters. msg_title is filled by its setter or the
 * eight-argument constructor. The seven-argument constructor leaves all three null.
 */
package in.mivinor.model.db_models;

/**
 * A row of the legacy SQLite tables: a chat message, or a stored notification whose type is kept
 * in the sender id. status is the read state and isSelf is 1 for the user's own messages (for a
 * notification: whether it has actions).
 */
public class Messages {

    private int _id;
    private int _sender_id;
    private String _sender_name;
    private String _message;
    private String _sent_at;
    /**
     * In the chat screen, 2 marks a message the server has not yet confirmed and 0 one it has.
     */
    private int _status;
    private int isSelf;
    private String conv_id;
    private String msg_title;
    private String action_id;

    public Messages() {
    }

    public Messages(int id, int sender_id, String sender_name, String message, String sent_at, int status, int isSelf) {
        this._id = id;
        this._sender_id = sender_id;
        this._sender_name = sender_name;
        this._message = message;
        this._sent_at = sent_at;
        this._status = status;
        this.isSelf = isSelf;
    }

    /**
     * Delegates to the seven-argument constructor, then adds only the title.
     */
    public Messages(int id, int sender_id, String sender_name, String message, String sent_at, int status, int isSelf, String msg_title) {
        this(id, sender_id, sender_name, message, sent_at, status, isSelf);
        this.msg_title = msg_title;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public int get_sender_id() {
        return _sender_id;
    }

    public void set_sender_id(int sender_id) {
        this._sender_id = sender_id;
    }

    public String get_sender_name() {
        return _sender_name;
    }

    public void set_sender_name(String sender_name) {
        this._sender_name = sender_name;
    }

    public String get_message() {
        return _message;
    }

    public void set_message(String message) {
        this._message = message;
    }

    public String get_sent_at() {
        return _sent_at;
    }

    public void set_sent_at(String sent_at) {
        this._sent_at = sent_at;
    }

    public int get_status() {
        return _status;
    }

    public void set_status(int status) {
        this._status = status;
    }

    /**
     * Named like a boolean getter, but it returns the int column value, so callers compare it with
     * 1.
     */
    public int isSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public String getConv_id() {
        return conv_id;
    }

    public void setConv_id(String conv_id) {
        this.conv_id = conv_id;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public void setMsg_title(String msg_title) {
        this.msg_title = msg_title;
    }

    public String getAction_id() {
        return action_id;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }
}
