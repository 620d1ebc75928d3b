package in.mivinor.editprofile.model;

import java.io.Serializable;

/**
 * One project, technical paper or extra-curricular activity of the projects endpoints. It travels
 * whole as the "details" extra to the screen that edits it. Counts of 0 mean not given.
 */
public class ProjectModel implements Serializable {

    private int id = 0, duration = 0, team_size = 0, paper_level = 0;
    private String title = "", desc = "", url = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTeam_size() {
        return team_size;
    }

    public void setTeam_size(int team_size) {
        this.team_size = team_size;
    }

    public int getPaper_level() {
        return paper_level;
    }

    public void setPaper_level(int paper_level) {
        this.paper_level = paper_level;
    }
}
