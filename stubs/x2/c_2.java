/* Stand-in for Glide's CustomTarget (short name x2.c_2): c(resource, transition) the load is ready,
   j(placeholder) the target is cleared. */
package x2;

import android.graphics.drawable.Drawable;

public abstract class c_2 {

    public abstract void c(Object resource, y2.b_2 transition);

    public abstract void j(Drawable placeholder);
}
