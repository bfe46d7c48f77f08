/* Stand-in for AndroidX Fragment's DialogFragment: the framework DialogFragment under the short names
   the app calls (O1 setArguments, C getArguments, x getContext, a0 getResources, r2 show). */
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {

    public void O1(Bundle args) {
        setArguments(args);
    }

    public Bundle C() {
        return getArguments();
    }

    public Context x() {
        return getContext();
    }

    public Resources a0() {
        return getResources();
    }

    public void r2(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
