/*
 * An ImageView that lays itself out as a square whose side equals the width the ImageView
 * measured.
 */
package org.soldenex.mediacast.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewAutoResizable extends ImageView {
        public SquareImageViewAutoResizable(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public SquareImageViewAutoResizable(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
           // The normal measure pass runs first so getMeasuredWidth holds a value; for example, a
           // measured 300x180 becomes 300x300, whatever the height spec asked for.
           super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            //Set the height of the view as the same of the width
           setMeasuredDimension( getMeasuredWidth(),getMeasuredWidth());

        }
}
