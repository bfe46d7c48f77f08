/* Stand-in for AndroidX Fragment's FragmentManager: wraps the framework FragmentManager
   (findFragmentById finds a framework fragment, e.g. a layout's <fragment>). */
package androidx.fragment.app;

import android.app.Fragment;

public class FragmentManager {

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return manager.findFragmentById(id);
    }
}
