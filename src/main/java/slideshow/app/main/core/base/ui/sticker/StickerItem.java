package slideshow.app.main.core.base.ui.sticker;

/**
 * A sticker pack offered by the sticker server: title, thumbnail URL, zip URL and zip size.
 */
public class StickerItem {
    private String name;
    private String thumbnail;
    private String url;
    private int size;

    /**
     * Stored as given and never changed afterwards.
     */
    public StickerItem(String name, String thumbnail, String url, int size) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.url = url;
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getUrl() {
        return this.url;
    }

    public int getSize() {
        return this.size;
    }
}
