// Stand-in for the unserved MaterialFilePicker library (com.nbsp.materialfilepicker): a builder that
// opens FilePickerActivity for a result; the chosen file's path comes back as extra
// "result_file_path".
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class MaterialFilePicker {

    private Activity activity;
    private int requestCode;
    private String path;
    private String rootPath;
    private Pattern filter;
    private boolean filterDirectories = true;
    private boolean hiddenFiles;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The folder the picker opens in. */
    public MaterialFilePicker withPath(String path) {
        this.path = path;
        return this;
    }

    /** The folder above which the picker does not go. */
    public MaterialFilePicker withRootPath(String rootPath) {
        this.rootPath = rootPath;
        return this;
    }

    /** Only names matching the pattern are listed. */
    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    /** Whether the filter applies to folders too. */
    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        this.filterDirectories = filterDirectories;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean hiddenFiles) {
        this.hiddenFiles = hiddenFiles;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_START_PATH, path);
        intent.putExtra(FilePickerActivity.ARG_ROOT_PATH, rootPath);
        if (filter != null) {
            intent.putExtra(FilePickerActivity.ARG_FILTER, filter.pattern());
        }
        intent.putExtra(FilePickerActivity.ARG_FILTER_DIRECTORIES, filterDirectories);
        intent.putExtra(FilePickerActivity.ARG_HIDDEN_FILES, hiddenFiles);
        activity.startActivityForResult(intent, requestCode);
    }
}
