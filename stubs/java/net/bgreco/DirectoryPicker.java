/*
 * Stand-in for the DirectoryPicker activity, whose library no registry serves: it lists the
 * sub-folders of the extra "startDir", goes into one on a tap or up one level, and returns
 * RESULT_OK with the extra "chosenDir" when "Choose" is pressed.
 */
package net.bgreco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melberel.singlesite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows one folder at a time: show() resets dir, the title and the sorted sub-folder names, so
 * Choose returns the folder on screen. Only startDir is read; without it the start is "/", and
 * hidden folders are always skipped, where the library starts at external storage and shows hidden
 * ones when asked.
 */
public class DirectoryPicker extends Activity {

    private File dir;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = getIntent().getStringExtra("startDir");
        dir = new File(start == null ? "/" : start);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button choose = new Button(this);
        choose.setText(R.string.choose_folder);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("chosenDir", dir.getAbsolutePath()));
                finish();
            }
        });
        Button up = new Button(this);
        up.setText(R.string.folder_up);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dir.getParentFile() != null) {
                    show(dir.getParentFile());
                }
            }
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(new File(dir, names.get(position)));
            }
        });
        layout.addView(choose);
        layout.addView(up);
        layout.addView(list);
        setContentView(layout);
        show(dir);
    }

    private void show(File folder) {
        dir = folder;
        setTitle(folder.getAbsolutePath());
        names.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && !f.isHidden()) {
                    names.add(f.getName());
                }
            }
        }
        Collections.sort(names);
        adapter.notifyDataSetChanged();
    }
}
