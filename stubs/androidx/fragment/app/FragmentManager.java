/* Stand-in for AndroidX Fragment's FragmentManager: wraps the framework FragmentManager
   (m() begins a transaction, h0(id) finds a framework fragment by id, e.g. a layout's <fragment>). */
package androidx.fragment.app;

import android.app.Fragment;

public class FragmentManager {

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public FragmentTransaction m() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** findFragmentById */
    public Fragment h0(int id) {
        return manager.findFragmentById(id);
    }
}
