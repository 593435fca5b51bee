package editor.app.main.core.base.ui.model;

/**
 * A sticker folder, given by the path of its thumb.png, and whether it is the selected one.
 */
public class StickerCategory {
    private String path;
    private boolean selected;

    /**
     * The path is fixed here; only the selection changes afterwards.
     */
    public StickerCategory(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * The only mutable state; the caller toggles it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
