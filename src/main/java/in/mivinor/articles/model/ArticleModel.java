/*
 * Holds one article's display fields with empty-string defaults. They are filled either by the
 * seven-argument constructor or by setters after the no-argument one. short_name and the nested
 * articlesList can be set only through setters. getDate returns a reformatted day-month-year form
 * of the stored date, not the stored string itself.
 */
package in.mivinor.articles.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticleModel {

    private int id = 0;
    private String title = "";
    private String content = "";
    private String image_link = "";
    private String date = "";
    private String url_alias = "";
    private String author_name = "";
    private String short_name = "";
    /**
     * Starts empty rather than null, so getArticlesList returns an empty list until one is set.
     */
    private ArrayList<ArticleModel> articlesList = new ArrayList<>();

    public ArticleModel(int id, String title, String content, String image_link, String date, String url_alias, String author_name) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.image_link = image_link;
        this.date = date;
        this.url_alias = url_alias;
        this.author_name = author_name;
    }

    public ArticleModel() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setUrl_alias(String url_alias) {
        this.url_alias = url_alias;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public void setArticlesList(ArrayList<ArticleModel> articlesList) {

        this.articlesList = articlesList;
    }

    public String getDate() {
        // The input pattern expects a numeric zone such as +0530. For example, a date-T-time value
        // ending in +0530 comes out as day number, abbreviated month and four-digit year. The
        // month name uses the default locale and the day uses the default time zone, so the day
        // can shift near midnight.
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat toFormat = new SimpleDateFormat("d MMM yyyy");
        Date myDate;
        String formattedStr = "";
        try {
            myDate =  fromFormat.parse(date);
            formattedStr = toFormat.format(myDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return(formattedStr);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getUrl_alias() {
        return url_alias;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public ArrayList<ArticleModel> getArticlesList() {
        return articlesList;
    }
}
