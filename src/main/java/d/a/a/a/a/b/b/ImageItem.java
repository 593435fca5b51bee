package d.a.a.a.a.b.b;

/**
 * One picked image: its file path, and in the gallery how many times it has been picked.
 */
public class ImageItem {
    public String path;
    private boolean selected;
    private int selectionCount;

    public ImageItem() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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
        this.selectionCount--;
    }
}
