package d.a.a.a.a.b.b;

/**
 * A pick in the gallery: where the image sits (folder and position in it) and its path.
 */
public class SelectedImage {
    private int folderIndex;
    private int imageIndex;
    private String path;

    /**
     * The indexes are positions at the time of the pick. They point to the right image only while
     * both lists keep their order.
     */
    public SelectedImage(int folderIndex, int imageIndex, String path) {
        this.folderIndex = folderIndex;
        this.imageIndex = imageIndex;
        this.path = path;
    }

    public int getFolderIndex() {
        return this.folderIndex;
    }

    public int getImageIndex() {
        return this.imageIndex;
    }

    public String getPath() {
        return this.path;
    }
}
