/*
 * Holds a course's id, name, group id, deadline type and deadline, all filled through setters. The
 * deadline is stored as the raw string and is reformatted only when it is read.
 */
package in.mivinor.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CourseModel {

    int ID;
    String name;
    String deadline,deadline_type;
    /**
     * Stays 0 unless setCourseGroupId is called.
     */
    int group_id = 0;

    public void setCourseName(String name){this.name = name;}

    public void setCourseId(int id){
        this.ID = id;
    }

    public void setCourseGroupId(int groupId){
        this.group_id = groupId;
    }

    public void setDeadlineType(String deadlinetype){
        this.deadline_type = deadlinetype;
    }

    public void setDeadlineDate(String deadlinedate){
        this.deadline = deadlinedate;
    }

    public int getCourseId(){
        return ID;
    }

    public int getCourseGroupId(){
        return group_id;
    }

    public String getCourseName(){
        return name;
    }

    public String getDeadline_type(){
        return deadline_type;
    }

    /**
     * Parses the stored string against the yyyy-MM-dd'T'HH:mm:ssZ pattern and reformats it as the
     * day number without a leading zero, followed by the abbreviated month name. Both formats use
     * the device's default locale. A ParseException is logged and yields an empty string.
     */
    public String getDeadlineDate(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat ndf = new SimpleDateFormat("d MMM");
        Date date = null;
        String formattedDate = "";
        try {
            date = df.parse(deadline);
            formattedDate = ndf.format(date);
        } catch (ParseException e) {
            Log.e("course date adapter", "converting exception");
            e.printStackTrace();
        }
        return formattedDate;
    }

}
