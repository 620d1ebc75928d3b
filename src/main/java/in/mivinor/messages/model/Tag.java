package in.mivinor.messages.model;

/**
 * A topic chip. selected is kept on the object so the chip keeps its state across rebinds.
 */
public class Tag {
    private String tag;
    private boolean selected;

    public Tag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
