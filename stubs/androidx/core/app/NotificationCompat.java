/* Stand-in for AndroidX Core's NotificationCompat: a framework Notification.Builder;
   from API 26 it posts on a notification channel it creates, so startForeground accepts it. */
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

        /**
         * From API 26 every notification goes on the "default" channel; AndroidX's one-argument
         * builder sets no channel.
         */
        public Builder(Context context) {
            this.context = context;
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, CHANNEL_ID)
                    : new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            builder.setPriority(priority);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        /** Creates the channel first when it is missing. */
        public Notification build() {
            // Creating a channel here goes beyond AndroidX's build. Importance comes from the
            // priority at the first build only: PRIORITY_MAX (2) gives high and 0 gives default.
            // Once the channel exists, later priorities leave it as it is.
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
