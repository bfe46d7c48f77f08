/* Stand-in for AndroidX Fragment's DialogFragment: the framework DialogFragment, shown through
   AndroidX's FragmentManager. */
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
