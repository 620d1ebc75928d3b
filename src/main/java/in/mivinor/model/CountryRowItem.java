/*
 * Describes one country row: an id, a name, an abbreviation, a URL alias and a count of
 * universities. The constructor fixes all of them, except the alias, which also has a setter.
 */
package in.mivinor.model;

public class CountryRowItem {

    int id;
    String country_name;
    String country_abbr;
    String url_alias;
    int totalUnivs;

    public String getUrl_alias() {
        return url_alias;
    }

    public void setUrl_alias(String url_alias) {
        this.url_alias = url_alias;
    }

    /**
     * Argument order is id, name, abbreviation, count, alias; the adjacent name and abbreviation
     * Strings can be swapped without a compile error.
     */
    public CountryRowItem(int id, String country_name, String country_abbr, int totalUnivs,String url_alias) {
        this.country_abbr = country_abbr;
        this.country_name = country_name;
        this.id = id;
        this.totalUnivs = totalUnivs;
        this.url_alias = url_alias;
    }


    public int getCountryId(){
        return id;
    }
    public String getCountry_abbr() {
        return country_abbr;
    }

    public String getCountry_name() {
        return country_name;
    }

    public int getTotalUnivs() {
        return totalUnivs;
    }
}
