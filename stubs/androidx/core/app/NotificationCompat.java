/* Stand-in for AndroidX Core's NotificationCompat: a framework Notification.Builder under the short names
   the app calls; from API 26 it posts on a notification channel it creates, so startForeground accepts it. */
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    public static final int PRIORITY_MAX = 2;

    static final String CHANNEL_ID = "default";

    public static class Builder {
        private final Context context;
        private final Notification.Builder builder;
        private int priority;

        public Builder(Context context) {
            this.context = context;
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, CHANNEL_ID)
                    : new Notification.Builder(context);
        }

        /** setContentTitle */
        public Builder o(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public Builder n(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setSmallIcon */
        public Builder w(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setColor */
        public Builder l(int argb) {
            builder.setColor(argb);
            return this;
        }

        /** setPriority */
        public Builder u(int priority) {
            this.priority = priority;
            builder.setPriority(priority);
            return this;
        }

        /** setOngoing */
        public Builder t(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setContentIntent */
        public Builder m(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        /** build; creates the channel first when it is missing. */
        public Notification c() {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                    CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                            priority > 0 ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
            return builder.build();
        }
    }
}
