package base;

import android.app.Activity;

/** Base of the torvatec player screen: a plain activity. */
public class BaseActivity extends Activity {
}
