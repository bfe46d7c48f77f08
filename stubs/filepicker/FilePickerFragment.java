/* Stand-in for the file-picker library's FilePickerFragment: lists a folder ("..", then its entries),
   steps into subfolders on tap, and picks a file on tap (file mode) or the shown folder with
   "Select this folder" (folder mode); subclasses filter entries through isItemVisible. */
package filepicker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePickerFragment extends Fragment {

    private static final String ARG_START_PATH = "start_path";
    private static final String ARG_MODE = "mode";

    private int mode = BaseFilePickerActivity.MODE_FILE;
    private File currentDir;
    private final List<File> visibleFiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    /** The picker's arguments; this stand-in uses the start path and the mode (no folder creation, one pick). */
    public void setArgs(String startPath, int mode, boolean singleClick, boolean allowCreateDir,
            boolean allowExistingFile, boolean singleFileSelection) {
        // This stub ignores the four flags: it never creates folders, allows only one pick and
        // needs a tap on a file or on the select button, while the library's picker acts on these
        // flags.
        Bundle args = new Bundle();
        args.putString(ARG_START_PATH, startPath);
        args.putInt(ARG_MODE, mode);
        setArguments(args);
    }

    /** Whether an entry of the shown folder is offered; subclasses override it to filter. */
    protected boolean isItemVisible(File file) {
        return true;
    }

    public File getCurrentDir() {
        return currentDir;
    }

    /** The entries listed after "..", in the order shown. */
    public List<File> getVisibleFiles() {
        return visibleFiles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String startPath = args != null ? args.getString(ARG_START_PATH) : null;
        if (args != null) {
            mode = args.getInt(ARG_MODE, BaseFilePickerActivity.MODE_FILE);
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(getActivity());
        pathView.setPadding(16, 16, 16, 16);
        root.addView(pathView);

        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    File up = currentDir.getParentFile();
                    if (up != null) {
                        showDir(up);
                    }
                    return;
                }
                File file = visibleFiles.get(position - 1);
                if (file.isDirectory()) {
                    showDir(file);
                } else if (mode == BaseFilePickerActivity.MODE_FILE) {
                    pick(file);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Only file mode and folder mode work in this stub; any other mode value lists folders
        // alone and can pick nothing, while the library supports further modes.
        if (mode == BaseFilePickerActivity.MODE_DIR) {
            Button select = new Button(getActivity());
            select.setText("Select this folder");
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(currentDir);
                }
            });
            root.addView(select);
        }

        showDir(new File(startPath != null ? startPath : "/"));
        return root;
    }

    private void showDir(File dir) {
        currentDir = dir;
        visibleFiles.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if ((file.isDirectory() || mode == BaseFilePickerActivity.MODE_FILE) && isItemVisible(file)) {
                    visibleFiles.add(file);
                }
            }
        }
        Collections.sort(visibleFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        pathView.setText(dir.getAbsolutePath());
        adapter.clear();
        adapter.add("..");
        for (File file : visibleFiles) {
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }

    private void pick(File file) {
        if (getActivity() instanceof BaseFilePickerActivity) {
            ((BaseFilePickerActivity) getActivity()).onFilePicked(file);
        }
    }
}
