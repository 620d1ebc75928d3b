/*
 * Plain holder of one category row, filled through setters. The field names keep the snake_case
 * column names.
 */
package in.mivinor.discussions.model;

/**
 * A discussion category as stored in the post_category table. Main categories have parent_id -1.
 */
public class PostCategoryModel {

    /**
     * The int fields default to 0 and the strings to null until a setter runs.
     */
    private int id;
    private int parent_id;
    private String name;
    private String desc;
    private String url_alias;
    /**
     * The colour is kept as a plain string, and nothing here checks its format.
     */
    private String color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl_alias() {
        return url_alias;
    }

    public void setUrl_alias(String url_alias) {
        this.url_alias = url_alias;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
