/*
 * Mutable holder for one trending user entry with id, name, nickname and post count. All are
 * Strings that stay null until set, and the post count is kept as text rather than a number.
 */
package in.mivinor.discussions.model;

public class TrendingModel {
    private String id;
    private String name;
    private String postsNumber;
    private String nickname;

    public void setName(String name){this.name=name;}
    public void setId(String id){this.id=id;}
    public void setPostsNumber(String postsNumber){this.postsNumber=postsNumber;}
    public String getName(){return name;}
    public String getId(){return id;}
    public String getPostsNumber(){return postsNumber;}

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
