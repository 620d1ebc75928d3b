/*
 * Holds one university's figures for a side-by-side comparison; the constructor sets them once and
 * getters read them back. Almost every value is kept as a String, so any formatting or
 * missing-value handling happens in the callers.
 */
package in.mivinor.model;

public class ComparerModel {
    String name;
    int univ_id;
    String state;
    String country;
    String fees;
    String expense;
    String avg_gre_score;
    /**
     * The "NA" defaults for acceptance and enrollment never show, because the only constructor
     * always overwrites both with its arguments.
     */
    String acceptance = "NA";
    String placement;
    String type;
    String enrollment = "NA";
    String fin_aid;
    WeatherModel weather;
    String location;
    String rank;
    String abbr;
    private String currency_symbol;

    /**
     * Parameter order differs from field order, with univ_id first and rank fifth. Since most
     * parameters are Strings, swapping two of them still compiles, so callers must match the order
     * exactly.
     */
    public ComparerModel(int univ_id, String name, String state, String country, String rank, String fees, String expense, String avg_gre_score, String acceptance, String placement, String type, String enrollment, String fin_aid, WeatherModel weather, String location, String currency_symbol) {
        this.name = name;
        this.state = state;
        this.country = country;
        this.univ_id = univ_id;
        this.fees = fees;
        this.expense = expense;
        this.avg_gre_score = avg_gre_score;
        this.acceptance = acceptance;
        this.placement = placement;
        this.type = type;
        this.enrollment = enrollment;
        this.fin_aid = fin_aid;
        this.weather = weather;
        this.location = location;
        this.rank = rank;
        this.currency_symbol = currency_symbol;

    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    /**
     * currency_symbol is the only value that can be changed after construction.
     */
    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getRank() {
        return rank;
    }

    public String getName_Comparer() {
        return name;
    }

    public String getAcceptance() {
        return acceptance;
    }

    public String getLocation() {
        return location;
    }

    public WeatherModel getWeather() {
        return weather;
    }

    public String getAvg_gre_score() {
        return avg_gre_score;
    }


    public String getEnrollment() {
        return enrollment;
    }


    public String getExpense() {
        return expense;
    }

    public String getFees() {
        return fees;
    }

    public String getFin_aid() {
        return fin_aid;
    }

    public String getPlacement() {
        return placement;
    }

    public String getTypeOfUniversity() {
        return type;
    }

    public int getUniv_id() {
        return univ_id;
    }

    public String getCountry_Comparer() {
        return country;
    }

    public String getState_Comparer() {
        return state;
    }
}
