package in.mivinor.model;

/**
 * One row of a university, region or course list: id, name, state (or abbreviation), country and
 * whether the row is selected.
 */
public class UniversityRowItem {

    private int univID;
    private String univ_list1;
    private String univState;
    private String univCountry;
    private boolean isSelected;
    /**
     * Background colour of a suggested university's icon, as Color.parseColor reads it.
     */
    private String suggestionColor = "#1565C0";

    public UniversityRowItem() {
    }

    public UniversityRowItem(int univID, String univ_list1, String univState, String univCountry) {
        this.univID = univID;
        this.univ_list1 = univ_list1;
        this.univState = univState;
        this.univCountry = univCountry;
    }

    public UniversityRowItem(int univID, String univ_list1, String univState, String univCountry, boolean isSelected) {
        this(univID, univ_list1, univState, univCountry);
        this.isSelected = isSelected;
    }

    public int getUnivID() {
        return univID;
    }

    public void setUnivID(int univID) {
        this.univID = univID;
    }

    public String getUniv_list1() {
        return univ_list1;
    }

    public void setUniv_list1(String univ_list1) {
        this.univ_list1 = univ_list1;
    }

    public String getUnivState() {
        return univState;
    }

    public String getUnivCountry() {
        return univCountry;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getSuggestionColor() {
        return suggestionColor;
    }
}
