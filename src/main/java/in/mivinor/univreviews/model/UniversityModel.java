package in.mivinor.univreviews.model;

/**
 * One university card of the reviews lists: name, abbreviation, logo file, region, and the
 * acceptance ratio and annual fee as the server sends them (the text "null" when absent).
 */
public class UniversityModel {

    private int univId;
    private String name;
    private String abbr;
    private String logo_link;
    private String state;
    private String country;
    private String currency_symbol;
    private String acceptance_ratio;
    private String tution;
    /**
     * Nothing sets it, so the page opens with course category 0.
     */
    private int course_category_id = 0;

    public int getUnivId() {
        return univId;
    }

    public void setUnivId(int univId) {
        this.univId = univId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getLogo_link() {
        return logo_link;
    }

    public void setLogo_link(String logo_link) {
        this.logo_link = logo_link;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getAcceptance_ratio() {
        return acceptance_ratio;
    }

    public void setAcceptance_ratio(String acceptance_ratio) {
        this.acceptance_ratio = acceptance_ratio;
    }

    public String getTution() {
        return tution;
    }

    public void setTution(String tution) {
        this.tution = tution;
    }

    public int getCourse_category_id() {
        return course_category_id;
    }
}
