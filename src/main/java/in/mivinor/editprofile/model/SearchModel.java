package in.mivinor.editprofile.model;

/**
 * One row of the SearchData picker (college, course, university, company, job title, city, skill,
 * consulate) and of the skills list. The subtitle holds the region of a place, or the level of a
 * skill, and stays "" when there is none.
 */
public class SearchModel {

    private int id = 0;
    private String title = "", subtitle = "";
    private boolean fromFindProfile = false;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isFromFindProfile() {
        return fromFindProfile;
    }

    public void setFromFindProfile(boolean fromFindProfile) {
        this.fromFindProfile = fromFindProfile;
    }
}
