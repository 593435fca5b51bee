package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

/**
 * Result of a background task: holds the exception it ended with, if any.
 */
public class TaskResult {
    private Exception error;

    public void setError(Exception error) {
        this.error = error;
    }

    /**
     * A null error means success; setError(null) clears a previous one.
     */
    public boolean hasError() {
        return this.error != null;
    }
}
