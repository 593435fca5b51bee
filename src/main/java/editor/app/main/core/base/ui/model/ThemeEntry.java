package editor.app.main.core.base.ui.model;

/**
 * An extracted theme folder: its name, its thumb.png and the folder holding the d1.png ... frames.
 */
public class ThemeEntry {
    private String name;
    private String iconPath;
    private String dirPath;

    /**
     * All three are fixed after construction; there are no setters.
     */
    public ThemeEntry(String name, String iconPath, String dirPath) {
        this.name = name;
        this.iconPath = iconPath;
        this.dirPath = dirPath;
    }

    public String getName() {
        return this.name;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public String getDirPath() {
        return this.dirPath;
    }
}
