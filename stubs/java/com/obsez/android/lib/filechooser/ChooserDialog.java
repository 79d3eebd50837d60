// Stand-in for the obsez file chooser's ChooserDialog (the library is not served); named in
// README.md.
package com.obsez.android.lib.filechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog listing a folder, starting at the external storage: ".." goes up, a folder (shown
 * with a trailing "/") opens, and a file is handed to the chosen listener and closes the dialog.
 */
public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Activity activity;
    private Result result;
    private File currentDir = Environment.getExternalStorageDirectory();
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public ChooserDialog(Activity activity) {
        this.activity = activity;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                openDir(file);
            } else {
                dialog.dismiss();
                if (result != null) {
                    result.onChoosePath(file.getAbsolutePath(), file);
                }
            }
        });
        dialog = new AlertDialog.Builder(activity)
                .setTitle(currentDir.getAbsolutePath())
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        openDir(currentDir);
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    /**
     * Folders first, then files, each by name.
     */
    private void openDir(File dir) {
        currentDir = dir;
        entries.clear();
        adapter.clear();
        File parent = dir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        dialog.setTitle(dir.getAbsolutePath());
    }
}
