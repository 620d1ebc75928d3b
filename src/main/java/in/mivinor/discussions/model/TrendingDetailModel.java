/*
 * Plain mutable holder for one trending post entry: post id, label colour, comment text,
 * discussion name and the place where it was posted. Every field is a String that stays null until
 * its setter runs.
 */
package in.mivinor.discussions.model;

public class TrendingDetailModel {
    private String postId;
    private String labelColor;
    private String comment;
    private String discussionName;
    private String postedIn;



    public void setPostId(String postId){this.postId = postId;}
    public void setComment(String comment){this.comment = comment;}
    public void setDiscussionName(String discussionName){this.discussionName = discussionName;}
    public void setPostedIn(String postedIn){this.postedIn = postedIn;}
    public void setLabelColor(String labelColor){this.labelColor=labelColor;}
    public String getPostId(){return postId;}
    public String getLabelColor(){return labelColor;}
    public String getComment(){return comment;}
    public String getDiscussionName(){return discussionName;}
    public String getPostedIn(){return postedIn;}

}
