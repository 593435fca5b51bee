package lib.filepicker.core.data.model.file.item;

import java.util.Date;

/**
 * One row of the file browser. The constructor takes all that the browser knows of the file;
 * only what the browser reads back (name, path, file or directory) is kept.
 */
public class FileItem {
    private final String name;
    private final String path;
    private final boolean file;
    private final boolean directory;

    /**
     * dateText, selected, size, date and isHidden are accepted but not stored, so nothing can read
     * them back.
     */
    public FileItem(String name, String path, String dateText, boolean isFile, boolean isDirectory,
                    boolean selected, long size, Date date, boolean isHidden) {
        this.name = name;
        this.path = path;
        this.file = isFile;
        this.directory = isDirectory;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }
}
