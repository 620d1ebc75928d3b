package in.mivinor.coursereviews;

/**
 * A university row of a course review. The id stays the string the server sent; the adapter turns
 * it into an int when it opens the university page.
 */
public class UnivModel {

    private String name, id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
