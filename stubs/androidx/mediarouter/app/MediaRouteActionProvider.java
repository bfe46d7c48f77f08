/* Stand-in for AndroidX MediaRouter's MediaRouteActionProvider: the Cast button. It starts route discovery,
   which finds the one Cast receiver. onPerformDefaultAction opens the route chooser (a dialog listing the receiver; picking it
   starts the session) or, while connected, the route controller (a dialog with "Stop casting"). */
package androidx.mediarouter.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionProvider;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public class MediaRouteActionProvider extends ActionProvider {

    private final Context context;

    public MediaRouteActionProvider(Context context) {
        super(context);
        this.context = context;
        CastContext.getSharedInstance(context).startDiscovery();
    }

    @Override
    public View onCreateActionView() {
        Button button = new Button(context);
        button.setText("Cast");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPerformDefaultAction();
            }
        });
        return button;
    }

    /** Shows the route chooser (or controller); true when it opened. */
    @Override
    public boolean onPerformDefaultAction() {
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (sessionManager.getCurrentCastSession() == null) {
            builder.setTitle("Cast to")
                    .setItems(new CharSequence[] {CastContext.RECEIVER_NAME}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sessionManager.startSession();
                        }
                    });
        } else {
            builder.setTitle(CastContext.RECEIVER_NAME)
                    .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sessionManager.endCurrentSession(true);
                        }
                    });
        }
        builder.create().show();
        return true;
    }
}
