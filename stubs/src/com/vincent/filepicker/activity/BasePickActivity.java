// Stand-in for the file picker library com.vincent.filepicker: shared screen of the pickers. It
// lists the matching files under external storage with a tick box each and returns the ticked
// ones. Not the library's code.
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.vincent.filepicker.Util;
import com.vincent.filepicker.filter.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public abstract class BasePickActivity<T extends BaseFile> extends Activity {

    private static final int DEFAULT_MAX_NUMBER = 9;

    private final ArrayList<String> paths = new ArrayList<>();
    private final Set<Integer> checkedPositions = new LinkedHashSet<>();
    private int maxNumber;
    private FileListAdapter listAdapter;

    /**
     * Whether a file with this name belongs in the list.
     */
    protected abstract boolean accepts(String fileName);

    protected abstract T createFile(String path);

    /**
     * The intent extra the picked files are returned under.
     */
    protected abstract String resultKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything other than "Done" (back, finish) reports a cancelled pick.
        setResult(RESULT_CANCELED);
        // Only the MaxNumber extra is read here. Other picker options that the library accepts
        // through the intent have no effect in this stub.
        maxNumber = getIntent().getIntExtra("MaxNumber", DEFAULT_MAX_NUMBER);

        collectFiles(Environment.getExternalStorageDirectory());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(this);
        listAdapter = new FileListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCheckedFiles();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * Walks the folder recursively, skipping hidden (dot-prefixed) folders.
     */
    private void collectFiles(File folder) {
        // The stub walks the folder tree itself and skips dot-prefixed folders. The library lists
        // its files from the MediaStore, so what is offered here can differ from the real picker.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    collectFiles(child);
                }
            } else if (accepts(child.getName())) {
                paths.add(child.getAbsolutePath());
            }
        }
    }

    private void toggle(int position) {
        if (checkedPositions.contains(position)) {
            checkedPositions.remove(position);
        } else if (checkedPositions.size() >= maxNumber) {
            Toast.makeText(this, "You can pick at most " + maxNumber + " files", Toast.LENGTH_SHORT).show();
            return;
        } else {
            checkedPositions.add(position);
        }
        listAdapter.notifyDataSetChanged();
    }

    private void returnCheckedFiles() {
        ArrayList<T> picked = new ArrayList<>();
        for (int position : checkedPositions) {
            picked.add(createFile(paths.get(position)));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(resultKey(), picked);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Lower-case extension of the name, without the dot; empty when there is none.
     */
    protected static String extensionOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox row = (CheckBox) convertView;
            if (row == null) {
                row = new CheckBox(BasePickActivity.this);
                // The list handles the taps, so the box must not take clicks or focus itself.
                row.setClickable(false);
                row.setFocusable(false);
                int padding = Util.dip2px(BasePickActivity.this, 12);
                row.setPadding(padding, padding, padding, padding);
            }
            row.setText(Util.extractFileNameWithSuffix(paths.get(position)));
            row.setChecked(checkedPositions.contains(position));
            return row;
        }
    }
}
