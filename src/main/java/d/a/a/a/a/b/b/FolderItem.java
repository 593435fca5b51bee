/*
 * A mutable holder pairing a folder path with its images. getImages hands back the stored list
 * itself, so anything a caller adds to it changes this folder.
 */
package d.a.a.a.a.b.b;

import java.util.ArrayList;

/**
 * One gallery folder and the images in it.
 */
public class FolderItem {
    private String folderPath;
    /**
     * Starts as an empty list, so a new folder has no images until they are added or setImages
     * replaces the list.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();

    public String getFolderPath() {
        return this.folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public ArrayList<ImageItem> getImages() {
        return this.images;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }
}
