/*
 * Plain holder of a city's id, country, name and state, with public fields and no behavior.
 */
package in.mivinor.login.model;

public class City
{

    public Integer cityId;
    public String country;
    public String name;
    public String state;

}
