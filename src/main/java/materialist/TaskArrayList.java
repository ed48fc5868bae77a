package materialist;

import java.util.ArrayList;

/**
 * The todo list of a note, read and written by Gson as the JSON array in the mynote column
 * backgroundmusic ("[]" when empty).
 */
public class TaskArrayList extends ArrayList<Task> {

    public TaskArrayList getCompletedTasks() {
        TaskArrayList completedTasks = new TaskArrayList();
        for (Task task : this) {
            if (task.isCompleted()) {
                completedTasks.add(task);
            }
        }
        return completedTasks;
    }

    public void removeCompletedTasks() {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).isCompleted()) {
                remove(i);
            }
        }
    }
}
