/*
 * Holds one discussion post: author, category, vote and comment counts, flags, and details of the
 * latest comment. Two raw timestamp strings, date_string and lastCommentDateString, are stored as
 * given. They are turned into display text on every call to getMivinorDate, getMivinorDate1 or
 * getLastCommentDate. Those methods parse the string as "yyyy-MM-dd'T'HH:mm:ssZ", compare its day,
 * month and year with the device clock, and choose a today, yesterday or full-date form. The Date
 * fields date and lastCommentDate are stored separately, and none of the formatting methods reads
 * them.
 */
package in.mivinor.discussions.model;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PostsModel {

    private String id;
    private String nickName;
    private String postCategoryId;
    private String postUrlAlias;
    private String postCategoryUrlAlias;
    private String yocketer_id;
    private String userUUID;
    /**
     * Starts as an empty string, so getYocketerName returns "" rather than null until it is set.
     */
    private String YocketerName="";
    private String profile_picture_url;
    private String lastCommentUserNickName;
    private String commentUserName="";
    private String message="";
    /**
     * The "" default fails parsing, so the formatting getters return "" until a timestamp is set.
     * A null value must not be set, because parse throws NullPointerException and only
     * ParseException is caught.
     */
    private String date_string="";
    private String data;
    private Date date;
    private Date lastCommentDate;
    private String category="";
    private int likes, downVotes, comments;
    /**
     * These Boolean wrappers stay null until their setters run, so a caller that unboxes them
     * before then gets a NullPointerException.
     */
    private Boolean hasUpvote,hasDownVote,hasComments;
    private String color;
    private Boolean isFollowing;
    private String latestComment;
    private boolean is_pinned = false;
    private boolean commentAllowed=false;

    private String last_comment_profile_picture_url;
    /**
     * Feeds getLastCommentDate. The "" default makes that getter return "".
     */
    private String lastCommentDateString = "";

    public String getLastCommentDateString() {
        return lastCommentDateString;
    }

    public void setLastCommentDateString(String lastCommentDateString) {
        this.lastCommentDateString = lastCommentDateString;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getProfile_picture_url() {
        return profile_picture_url;
    }

    public void setProfile_picture_url(String profile_picture_url) {
        this.profile_picture_url = profile_picture_url;
    }

    /**
     * Builds its text from lastCommentDateString, not from the lastCommentDate field. Same day
     * gives time only. The previous day in the same month gives time, a newline and " Yesterday".
     * Any other date gives "d MMM yyyy". For example, if today is day 5 and the comment is day 4
     * of this month and year at 18:30 local time, the result is "6:30 PM\n Yesterday".
     */
    public String getLastCommentDate()
    {
        String formatFor_Date = "";
        String formatFor_Time = "";
        // The Z pattern expects a numeric offset such as +0530. A string in any other shape throws
        // ParseException and falls through to the raw-string return.
        SimpleDateFormat POSTS_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat formatterdate = new SimpleDateFormat("d MMM yyyy");
        SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");

        // Both the current date and the parsed fields are read in the device's default time zone,
        // so "today" means local today.
        Calendar current_date = Calendar.getInstance();
        int current_day, current_month, current_year;
        int taken_year,taken_day,taken_month;
        current_day = current_date.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, which is why the comparison below adds 1 before matching
        // the 1-based "MM" text.
        current_month = current_date.get(Calendar.MONTH) ;
        current_year = current_date.get(Calendar.YEAR);



        try {
            formatFor_Date = formatterdate.format(POSTS_FORMATTER.parse(lastCommentDateString));
            formatFor_Time = formatterTime.format(POSTS_FORMATTER.parse(lastCommentDateString));
            // The same string is parsed again for each field. Month, year and day are pulled out
            // as digit text and then turned into ints.
            String month = (String) DateFormat.format("MM", POSTS_FORMATTER.parse(lastCommentDateString));
            String year = (String) DateFormat.format("yyyy", POSTS_FORMATTER.parse(lastCommentDateString));
            String day = (String) DateFormat.format("dd", POSTS_FORMATTER.parse(lastCommentDateString));

            taken_month = Integer.parseInt(month);
            taken_year = Integer.parseInt(year);
            taken_day = Integer.parseInt(day);

            // The yesterday case needs the same month and year and a day exactly one more. A
            // comment from the last day of the previous month therefore shows as a plain date.
            if((current_month+1 == taken_month)&&current_year==taken_year) {
                if (current_day == taken_day) {
                    return formatFor_Time;
                } else if (current_day == taken_day + 1) {
                    return formatFor_Time + "\n" + " Yesterday";
                }
            }
        } catch (ParseException e) {
            Log.e("posts date adapter", "converting exception");
            e.printStackTrace();
        }
        // After a failed parse, formatFor_Date is still the initial "" literal, so the raw stored
        // string is returned unchanged.
        if (formatFor_Date != "" && !formatFor_Date.equals("null"))
            return (formatFor_Date);
        else
            return lastCommentDateString;

    }

    /**
     * Only stores the Date. getLastCommentDate formats lastCommentDateString instead.
     */
    public void setLastCommentDate(Date lastCommentDate) {
        this.lastCommentDate = lastCommentDate;
    }

    /**
     * Writes the id field that getPostId returns.
     */
    public void setPostId(String postId) {
        this.id = postId;
    }

    public void setPostCategoryId(String postCategoryId) {
        this.postCategoryId = postCategoryId;
    }

    public String getPostCategoryId() {
        return postCategoryId;
    }

    public void setPostCategoryUrlAlias(String postCategoryUrlAlias) {
        this.postCategoryUrlAlias = postCategoryUrlAlias;
    }
    public void setpostUrlAlias(String postUrlAlias) {
        this.postUrlAlias = postUrlAlias;
    }

    public String getPostUrlAlias() {
        return postUrlAlias;
    }

    public String getPostCategoryUrlAlias() {
        return postCategoryUrlAlias;
    }
    public void setYocketer_id(String yocketer_id)
    {
        this.yocketer_id = yocketer_id;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public void setYocketerName(String yocketerName) {
        YocketerName = yocketerName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets the raw timestamp that getMivinorDate and getMivinorDate1 parse.
     */
    public void setDate_string(String date) {
        this.date_string = date;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setDownVotes(int downVotes) {
        this.downVotes = downVotes;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHasUpvote(Boolean hasUpvote) {
        this.hasUpvote = hasUpvote;
    }

    public void setHasDownVote(Boolean hasDownVote) {
        this.hasDownVote = hasDownVote;
    }

    public void setIsFollowing(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public void setLatestComment(String latestComment){this.latestComment=latestComment;}

    public void setCommentUserName(String commentUserName){this.commentUserName=commentUserName;}

    public void setLastCommentProfilePicture(String last_comment_profile_picture_url){this.last_comment_profile_picture_url=last_comment_profile_picture_url;}

    public String getYocketerName() {
        return YocketerName;
    }


    public String getYocketer_id() {
        return yocketer_id;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public String getPostId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }

    public Date getDate() {
        return date;
    }

    public String getDate_string()
    {
        return  date_string;
    }

    public Boolean getIsFollowing() {
        return isFollowing;
    }
    public String getLastCommentProfilePicture() {
        return last_comment_profile_picture_url;
    }
    /**
     * Formats date_string as "Today at h:mm a", "Yesterday at h:mm a", or "d MMM yyyy at h:mm a"
     * for any other day. For example, a post from day 12 of the current month at 09:05, viewed on
     * day 12, gives "Today at 9:05 AM".
     */
    public String getMivinorDate()
    {
        String formatFor_Date = "";
        String formatFor_Time = "";
        SimpleDateFormat POSTS_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat formatterdate = new SimpleDateFormat("d MMM yyyy");
        SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");

        Calendar current_date = Calendar.getInstance();
        int current_day, current_month, current_year;
        int taken_year,taken_day,taken_month;
        current_day = current_date.get(Calendar.DATE);
        current_month = current_date.get(Calendar.MONTH) ;
        current_year = current_date.get(Calendar.YEAR);



        try {
            formatFor_Date = formatterdate.format(POSTS_FORMATTER.parse(date_string));
            formatFor_Time = formatterTime.format(POSTS_FORMATTER.parse(date_string));
            String month = (String) DateFormat.format("MM", POSTS_FORMATTER.parse(date_string));
            String year = (String) DateFormat.format("yyyy", POSTS_FORMATTER.parse(date_string));
            String day = (String) DateFormat.format("dd", POSTS_FORMATTER.parse(date_string));

            taken_month = Integer.parseInt(month);
            taken_year = Integer.parseInt(year);
            taken_day = Integer.parseInt(day);

            // The month is 0-based, as in getLastCommentDate, and yesterday is only recognised
            // within the same month and year.
            if((current_month+1 == taken_month)&&current_year==taken_year) {
                if (current_day == taken_day) {
                    return "Today at " + formatFor_Time;
                } else if (current_day == taken_day + 1) {
                    return "Yesterday" + " at " + formatFor_Time;
                }
            }
        } catch (ParseException e) {
            Log.e("posts date adapter", "converting exception");
            e.printStackTrace();
        }
        // Older posts get the date and the time joined by " at ". An unparseable string is
        // returned as stored.
        if (formatFor_Date != "" && !formatFor_Date.equals("null"))
            return (formatFor_Date +" at "+formatFor_Time);
        else
            return date_string;

    }

    /**
     * Variant of getMivinorDate: time alone for today, and time over date on two lines for older
     * posts.
     */
    public String getMivinorDate1()
    {
        String formatFor_Date = "";
        String formatFor_Time = "";
        SimpleDateFormat POSTS_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat formatterdate = new SimpleDateFormat("d MMM yyyy");
        SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");

        Calendar current_date = Calendar.getInstance();
        int current_day, current_month, current_year;
        int taken_year,taken_day,taken_month;
        current_day = current_date.get(Calendar.DATE);
        current_month = current_date.get(Calendar.MONTH) ;
        current_year = current_date.get(Calendar.YEAR);



        try {
            formatFor_Date = formatterdate.format(POSTS_FORMATTER.parse(date_string));
            formatFor_Time = formatterTime.format(POSTS_FORMATTER.parse(date_string));
            String month = (String) DateFormat.format("MM", POSTS_FORMATTER.parse(date_string));
            String year = (String) DateFormat.format("yyyy", POSTS_FORMATTER.parse(date_string));
            String day = (String) DateFormat.format("dd", POSTS_FORMATTER.parse(date_string));

            taken_month = Integer.parseInt(month);
            taken_year = Integer.parseInt(year);
            taken_day = Integer.parseInt(day);

            // The same month, year and day tests as getMivinorDate decide between the today form
            // and the yesterday form.
            if((current_month+1 == taken_month)&&current_year==taken_year) {
                if (current_day == taken_day) {
                    return formatFor_Time;
                } else if (current_day == taken_day + 1) {
                    // Yesterday puts the time on the first line and " Yesterday" on the second,
                    // matching getLastCommentDate.
                    return formatFor_Time + "\n" + " Yesterday";
                }
            }
        } catch (ParseException e) {
            Log.e("posts date adapter", "converting exception");
            e.printStackTrace();
        }
        // Older posts put the time on the first line and "d MMM yyyy" on the second.
        if (formatFor_Date != "" && !formatFor_Date.equals("null"))
            return (formatFor_Time +"\n"+formatFor_Date);
        else
            return date_string;

    }

    public int getLikes() {
        return likes;
    }


    public int getDownVotes() {
        return downVotes;
    }


    public Boolean getHasComments() {
        return hasComments;
    }

    public void setHasComments(Boolean hasComments) {
        this.hasComments = hasComments;
    }


    public String getColor() {
        return color;
    }

    public int getComments() {
        return comments;
    }


    public Boolean getHasUpvote() {
        return hasUpvote;
    }

    public Boolean getHasDownVote() {
        return hasDownVote;
    }

    public String getLatestComment(){return latestComment;}

    public String getCommentUserName(){return commentUserName;}

    public boolean isIs_pinned() {
        return is_pinned;
    }

    public void setIs_pinned(boolean is_pinned) {
        this.is_pinned = is_pinned;
    }

    public boolean isCommentAllowed() {
        return commentAllowed;
    }

    public void setCommentAllowed(boolean commentAllowed) {
        this.commentAllowed = commentAllowed;
    }

    public String getLastCommentUserNickName() {
        return lastCommentUserNickName;
    }

    public void setLastCommentUserNickName(String lastCommentUserNickName) {
        this.lastCommentUserNickName = lastCommentUserNickName;
    }
}
