package app.filter;

import java.io.File;

import filepicker.FilePickerFragment;

/** The picker fragment MyPickerActivity shows: hidden entries (names starting with ".") are not offered. */
public class FileSelectionFilter extends FilePickerFragment {

    @Override
    protected boolean isItemVisible(File file) {
        return super.isItemVisible(file) && !file.getName().startsWith(".");
    }
}
