package in.mivinor.model;

/**
 * A country with its calling code, as listed in the phone-code spinners.
 */
public class CountryCode {

    private String country_name;
    private String country_code;

    public CountryCode(String country_name, String country_code) {
        this.country_name = country_name;
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    /**
     * Two entries are the same country when their names match, whatever form the code has
     * ("91" or "+91"), so indexOf finds a country by name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CountryCode)) return false;
        String name = ((CountryCode) o).country_name;
        return country_name == null ? name == null : country_name.equals(name);
    }

    @Override
    public int hashCode() {
        return country_name == null ? 0 : country_name.hashCode();
    }

    /**
     * The spinner label, for example "India (+91)".
     */
    @Override
    public String toString() {
        return country_name + " (+" + country_code + ")";
    }
}
