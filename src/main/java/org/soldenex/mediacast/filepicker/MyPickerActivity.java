/*
 * Gives the file picker a FileSelectionFilter fragment set up with the picker arguments, and
 * applies FilePickerTheme before the base activity is created.
 */
package org.soldenex.mediacast.filepicker;

import android.os.Bundle;

import app.filter.FileSelectionFilter;

import org.soldenex.mediacast.R;

import filepicker.BaseFilePickerActivity;

public class MyPickerActivity extends BaseFilePickerActivity {

    @Override
    protected filepicker.FilePickerFragment createFragment(String startPath, int mode, boolean singleClick, boolean allowCreateDir, boolean allowExistingFile, boolean singleFileSelection) {
        filepicker.FilePickerFragment fragment = new FileSelectionFilter();
        fragment.setArgs(startPath, mode, singleClick, allowCreateDir, allowExistingFile, singleFileSelection);
        return fragment;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so the theme applies to the views the base
        // activity builds.
        setTheme(R.style.FilePickerTheme);

        super.onCreate(savedInstanceState);



    }
}
