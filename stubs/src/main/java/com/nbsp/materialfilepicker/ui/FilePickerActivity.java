// Stand-in for the unserved MaterialFilePicker library's picker screen: lists the current folder
// (folders first, then the files whose names match the filter), enters a tapped folder, goes up with
// ".." (not above the root folder), and returns a tapped file's path as extra "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {

    public static final String ARG_START_PATH = "arg_start_path";
    public static final String ARG_ROOT_PATH = "arg_root_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
    public static final String ARG_HIDDEN_FILES = "arg_hidden_files";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private static final String UP = "..";

    private File root;
    private File current;
    private Pattern filter;
    private boolean filterDirectories;
    private boolean hiddenFiles;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String rootPath = intent.getStringExtra(ARG_ROOT_PATH);
        String startPath = intent.getStringExtra(ARG_START_PATH);
        root = new File(rootPath != null ? rootPath : "/");
        current = startPath != null ? new File(startPath) : root;
        String pattern = intent.getStringExtra(ARG_FILTER);
        filter = pattern != null ? Pattern.compile(pattern) : null;
        filterDirectories = intent.getBooleanExtra(ARG_FILTER_DIRECTORIES, true);
        hiddenFiles = intent.getBooleanExtra(ARG_HIDDEN_FILES, false);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getAbsolutePath()));
                    finish();
                }
            }
        });
        setContentView(listView);
        show(current);
    }

    private void show(File folder) {
        current = folder;
        setTitle(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        if (!samePath(folder, root) && folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add(UP);
        }
        File[] files = folder.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        for (int pass = 0; pass < 2; pass++) {
            for (File file : files) {
                boolean directory = file.isDirectory();
                if (directory != (pass == 0) || (!hiddenFiles && file.isHidden())) {
                    continue;
                }
                if (filter != null && (!directory || filterDirectories) && !filter.matcher(file.getName()).matches()) {
                    continue;
                }
                entries.add(file);
                adapter.add(directory ? file.getName() + "/" : file.getName());
            }
        }
    }

    private static boolean samePath(File a, File b) {
        return a.getAbsoluteFile().toURI().normalize().equals(b.getAbsoluteFile().toURI().normalize());
    }
}
