/*
 * Plain holder filled through setters, with no parsing or checks of its own.
 */
package in.mivinor.findprofiles;

/**
 * One user found by name: id, uuid, name and nickname.
 */
public class NamesModel {

    /**
     * Both an int id and a string uuid are kept for the same user, and they stay 0 and null until
     * set.
     */
    private int id;
    private String uuid;
    private String name;
    private String nickname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
