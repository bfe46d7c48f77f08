/* Stand-in for AndroidX AppCompat's AppCompatActivity (short name e.b_2): a framework Activity with
   Q() its fragment manager and h0(toolbar) making the toolbar the action bar. */
package e;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class b_2 extends Activity {

    /** The activity's fragment manager (getSupportFragmentManager). */
    public FragmentManager Q() {
        return new FragmentManager(getFragmentManager());
    }

    /** Makes the toolbar the action bar (setSupportActionBar); the theme must have no window action bar. */
    public void h0(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
