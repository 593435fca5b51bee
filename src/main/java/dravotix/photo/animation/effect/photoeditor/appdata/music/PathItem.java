package dravotix.photo.animation.effect.photoeditor.appdata.music;

/** One breadcrumb of the file browser: a folder's name and path. */
public class PathItem {
    private final String name;
    private final String path;

    /**
     * Both fields are fixed at construction and are not checked for null.
     */
    public PathItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
