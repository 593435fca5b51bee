package d.a.a.a.a.b.b;

/**
 * One picked image: its file path, and in the gallery how many times it has been picked.
 */
public class ImageItem {
    public String path;
    private int selectionCount;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    // The gallery shows picks by selectionCount; nothing reads this flag.
    public void setSelected(boolean selected) {
    }

    public void setSelectionCount(int selectionCount) {
        this.selectionCount = selectionCount;
    }

    public int getSelectionCount() {
        return this.selectionCount;
    }

    public void addSelection() {
        this.selectionCount++;
    }

    public void removeSelection() {
        // There is no lower bound: a call at 0 makes the count -1.
        this.selectionCount--;
    }
}
