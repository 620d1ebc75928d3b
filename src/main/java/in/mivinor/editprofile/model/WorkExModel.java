/*
 * Holds one work-experience entry (company, position, city, description and type, with numeric
 * ids) and turns its raw server timestamps into display strings. Dates are stored as received and
 * parsed only when a date getter is called. A bad date therefore shows up as an empty string from
 * that getter, not as an error when it is set.
 */
package in.mivinor.editprofile.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class WorkExModel implements Serializable{

    /**
     * Every String starts as "" and every int as 0, so an unset field reads back as empty or 0
     * rather than null.
     */
    private String companyName = "", position = "", cityName = "", description = "",typeText = "";
    private int type = 0, company_id = 0, position_id = 0, city_id = 0,id = 0;
    /**
     * Expected in serverDateFormat's pattern, e.g. "2016-03-05T10:00:00+0000"; the Z letter needs
     * a numeric offset such as +0000 or +0530.
     */
    private String start_date = "", end_date = "";
    /**
     * Both formatters are instance fields reused by every call, and SimpleDateFormat is not
     * thread-safe, so getters on one object must not run on two threads at once. Both are
     * Serializable and travel with the object.
     */
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private SimpleDateFormat myDateFormat = new SimpleDateFormat("d MMM yyyy");

    public void setId(int id) {
        this.id = id;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setPosition_id(int position_id) {
        this.position_id = position_id;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public int getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public String getCityName() {
        return cityName;
    }

    public String getTypeText() {
        return typeText;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getPosition_id() {
        return position_id;
    }

    /**
     * Parses end_date with serverDateFormat and reformats it as "d MMM yyyy" in the device's
     * default time zone and locale. For example, "2016-03-05T10:00:00+0000" gives "5 Mar 2016" on
     * a UTC device with an English locale. An empty or malformed value throws ParseException,
     * which is caught and logged, leaving "" as the result.
     */
    public String getEndDate(){
        String res = "";
        try {res = myDateFormat.format(serverDateFormat.parseObject(end_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

    public String getStartDate(){
        String res = "";
        try {res = myDateFormat.format(serverDateFormat.parseObject(start_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

    /**
     * Same parse as getStartDate, but "dd" pads to two digits, so the example gives "05" rather
     * than "5". The month and year getters below do the same with "MM" ("03") and "yyyy" ("2016"),
     * each building a new formatter per call.
     */
    public String getStartDay(){
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("dd");
        try {res = format.format(serverDateFormat.parseObject(start_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

    public String getEndDay(){
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("dd");
        try {res = format.format(serverDateFormat.parseObject(end_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

    public String getStartMonth(){
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("MM");
        try {res = format.format(serverDateFormat.parseObject(start_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

    public String getEndMonth(){
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("MM");
        try {res = format.format(serverDateFormat.parseObject(end_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

    public String getStartYear(){
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        try {res = format.format(serverDateFormat.parseObject(start_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

    public String getEndYear(){
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        try {res = format.format(serverDateFormat.parseObject(end_date));}
        catch (Exception e){e.printStackTrace();}
        return res;
    }

}
