package com.galvenia.filepicker.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder shown in the picker. Serializable, because the picked files are returned to
 * the caller in the "result" extra. Equality is identity: the pages and the activity share the
 * same instances.
 */
public class EssFile implements Serializable {

    /**
     * Child counts of a folder until EssFileCountTask has counted them.
     */
    private static final String LOADING = "加载中";

    private File mFile;
    private String mFileName;
    private boolean directory;
    private boolean checked;
    private String childFolderCount = LOADING;
    private String childFileCount = LOADING;

    public EssFile(String filePath) {
        setInfo(filePath);
    }

    public EssFile(File file) {
        this(file.getAbsolutePath());
    }

    /**
     * For a file known by name before it is local; only the name is kept, the size is read from
     * the file once it exists.
     */
    public EssFile(long fileLength, String name) {
        this(name);
    }

    /**
     * Points this entry at another path, e.g. after the file was encrypted under a new name.
     */
    public void setInfo(String filePath) {
        mFile = new File(filePath);
        mFileName = mFile.getName();
        directory = mFile.isDirectory();
    }

    public static List<EssFile> getEssFileList(List<File> files) {
        List<EssFile> essFiles = new ArrayList<>();
        for (File file : files) {
            essFiles.add(new EssFile(file));
        }
        return essFiles;
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public String getName() {
        return mFileName;
    }

    public File getFile() {
        return mFile;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getChildFolderCount() {
        return childFolderCount;
    }

    public String getChildFileCount() {
        return childFileCount;
    }

    public void setChildCounts(String childFolderCount, String childFileCount) {
        this.childFolderCount = childFolderCount;
        this.childFileCount = childFileCount;
    }
}
