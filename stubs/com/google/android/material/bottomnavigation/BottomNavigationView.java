/* Stand-in for Material's BottomNavigationView: a row of one TextView per item of the `app:menu` menu,
   each carrying its item's id. A click offers the item to the listener's onNavigationItemSelected and checks it when there is
   no listener or the listener returns true (Material's rule); the menu's items check one at a time. */
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.material.R;

public class BottomNavigationView extends LinearLayout {

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        menu = new PopupMenu(context, this).getMenu();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationView);
        int menuRes = a.getResourceId(R.styleable.BottomNavigationView_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }

        boolean anyChecked = false;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            menu.setGroupCheckable(item.getGroupId(), true, true);
            anyChecked |= item.isChecked();
            addView(itemView(context, item), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (!anyChecked && menu.size() > 0) {
            menu.getItem(0).setChecked(true);
        }
    }

    private View itemView(Context context, final MenuItem item) {
        TextView view = new TextView(context);
        view.setId(item.getItemId());
        view.setText(item.getTitle());
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || listener.onNavigationItemSelected(item)) {
                    item.setChecked(true);
                }
            }
        });
        return view;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNavigationItemSelectedListener {
        /** The item was tapped; true lets the view check it. */
        boolean onNavigationItemSelected(MenuItem item);
    }
}
