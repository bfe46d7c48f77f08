/*
 * Shows and edits the excluded-folder list kept in FolderStore. The ListView shows the stored
 * paths through an ArrayAdapter; a tap removes that path, and the add button opens the folder
 * picker, whose result path is added. Each change is written to FolderStore first, and refresh()
 * then rebuilds the adapter from storage, so the list shows what is stored.
 */
package org.soldenex.mediacast.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.soldenex.mediacast.R;
import org.soldenex.mediacast.filepicker.MyPickerActivity;

import app.media.FolderStore;
import filepicker.BaseFilePickerActivity;

/**
 * The folders left out of the video list: "Add folder" picks one with MyPickerActivity,
 * tapping a listed folder takes it off the list.
 */
public class ExcludedFoldersActivity extends Activity {

    /**
     * Matches the picker's answer in onActivityResult to this request.
     */
    private static final int PICK_FOLDER_REQUEST = 1;

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excluded_folders);

        ListView list = (ListView) findViewById(R.id.excludedFoldersList);
        // The empty view shows while the adapter holds no paths.
        list.setEmptyView(findViewById(R.id.tvNoExcludedFolders));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped path is removed at once, with no confirmation.
                FolderStore.removeExcludedPath(getApplicationContext(), adapter.getItem(position));
                refresh();
            }
        });

        findViewById(R.id.btnAddExcludedFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(ExcludedFoldersActivity.this, MyPickerActivity.class);
                // The picker opens at the external storage root and offers directories only.
                pick.putExtra(BaseFilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
                pick.putExtra(BaseFilePickerActivity.EXTRA_MODE, BaseFilePickerActivity.MODE_DIR);
                startActivityForResult(pick, PICK_FOLDER_REQUEST);
            }
        });
        refresh();
    }

    /**
     * Clears and reloads everything, so an outside change to the stored list also shows after a
     * refresh.
     */
    private void refresh() {
        adapter.clear();
        adapter.addAll(FolderStore.getExcludedPaths(getApplicationContext()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, leaves the list as it is.
        if (requestCode == PICK_FOLDER_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri.getPath() != null) {
                FolderStore.addExcludedPath(getApplicationContext(), uri.getPath());
                refresh();
            }
        }
    }
}
