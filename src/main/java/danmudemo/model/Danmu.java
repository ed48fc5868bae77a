package danmudemo.model;

/**
 * One danmu: who sent it, its kind ("Like" or "Comment"), the icon shown before it and its text.
 */
public class Danmu {

    public long id;
    public int userId;
    public String type;
    public int iconRes;
    public String content;

    public Danmu(long id, int userId, String type, int iconRes, String content) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.iconRes = iconRes;
        this.content = content;
    }
}
