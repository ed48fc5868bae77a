package materialist;

/**
 * One todo item of a note. A note's todo list is stored by Gson as JSON in the mynote column
 * backgroundmusic, e.g. [{"text":"buy milk","completed":false}].
 */
public class Task {

    private String text;
    private boolean completed;

    public Task(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
