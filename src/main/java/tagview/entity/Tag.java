package tagview.entity;

/**
 * One tag of a {@link tagview.widget.TagCloudLinkView}: an id and the text it shows.
 */
public class Tag {

    private int id;
    private String text;

    public Tag(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
