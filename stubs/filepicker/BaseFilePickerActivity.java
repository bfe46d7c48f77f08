/* Stand-in for the file-picker library's BaseFilePickerActivity: reads the start path and mode from the
   intent, shows the fragment that createFragment returns, and hands the chosen file back as the result's data Uri. */
package filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;

import java.io.File;

public abstract class BaseFilePickerActivity extends Activity {

    public static final String EXTRA_START_PATH = "filepicker.extra.START_PATH";
    public static final String EXTRA_MODE = "filepicker.extra.MODE";
    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;

    // fixed (not a resource id) so a fragment restored after recreation finds its container again
    private static final int CONTAINER_ID = 0x00f11e01;

    protected abstract FilePickerFragment createFragment(String startPath, int mode, boolean singleClick,
            boolean allowCreateDir, boolean allowExistingFile, boolean singleFileSelection);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTAINER_ID);
        setContentView(content);

        if (savedInstanceState == null) {
            String startPath = getIntent().getStringExtra(EXTRA_START_PATH);
            if (startPath == null) {
                startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_FILE);
            FilePickerFragment fragment = createFragment(startPath, mode, false, false, true, true);
            getFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
        }
    }

    /** Called by the fragment with the chosen file or folder: RESULT_OK with its Uri, then finish. */
    public void onFilePicked(File file) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
