/* Stand-in for AndroidX AppCompat's AlertDialog: a framework AlertDialog made by its own Builder.
   Every listener receives this AlertDialog. */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

    private ListView listView;

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The list of setAdapter or setSingleChoiceItems, null without one. */
    @Override
    public ListView getListView() {
        return listView;
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            dialog = new AlertDialog(context, themeResId);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(dialog.getContext().getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(dialog.getContext().getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(dialog.getContext().getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        /** A tap on a row calls the listener with the row, then dismisses the dialog. */
        public Builder setAdapter(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            list(adapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) listener.onClick(dialog, position);
                    dialog.dismiss();
                }
            });
            return this;
        }

        /** A single-choice list with the row checkedItem checked; a tap checks its row and calls the listener. */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            ListView list = list(new ArrayAdapter<CharSequence>(dialog.getContext(),
                    android.R.layout.select_dialog_singlechoice, items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) list.setItemChecked(checkedItem, true);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) listener.onClick(dialog, position);
                }
            });
            return this;
        }

        private ListView list(ListAdapter adapter) {
            ListView list = new ListView(dialog.getContext());
            list.setAdapter(adapter);
            // The list becomes the dialog's view, so setView and a list replace each other in this
            // stub, while AppCompat shows a custom view and a list together.
            dialog.listView = list;
            dialog.setView(list);
            return list;
        }

        /**
         * Returns the single dialog that this Builder has filled in since it was built, so a
         * second create() gives the same object. AppCompat's create() builds a new dialog from the
         * stored settings on each call.
         */
        public AlertDialog create() {
            return dialog;
        }
    }
}
