/*
 * Reads the respawn time that Welcome stores in the podatoci preferences and schedules one delayed
 * Runnable on a main-thread Handler for that moment. When it runs, it reads the gleda flag, posts
 * or skips the notification, and then stops the service in either case.
 */
package brinovik.quizforlol_rprewards;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

/**
 * Waits until the player respawns and then, unless the start screen is being watched, posts
 * notification 1 that opens Welcome.
 */
public class SpawnNotification extends Service
{
    Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final SharedPreferences mySharedPreferences = getSharedPreferences("podatoci", MODE_PRIVATE);
        // The same respawn time as Welcome counts down to.
        long endTime = mySharedPreferences.getLong("endTime", System.currentTimeMillis() + 99 * 1000);
        // A missing endTime falls back to 99 000 ms from now. An endTime already in the past gives
        // a negative delay, which the Handler treats as run as soon as possible.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // gleda is read when the delay ends, not when the service starts, so opening the
                // start screen during the wait still suppresses the notification.
                if (!mySharedPreferences.getBoolean("gleda", false))
                {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder;
                    if (Build.VERSION.SDK_INT >= 26)
                    {
                        // Channels are required from API 26, and creating the same channel id
                        // again leaves the existing one in place.
                        notificationManager.createNotificationChannel(new NotificationChannel("spawn", "Respawn", NotificationManager.IMPORTANCE_DEFAULT));
                        builder = new Notification.Builder(SpawnNotification.this, "spawn");
                    }
                    else
                        builder = new Notification.Builder(SpawnNotification.this);
                    Intent welcome = new Intent(SpawnNotification.this, Welcome.class);
                    builder.setSmallIcon(R.drawable.teemo_lives)
                            .setContentTitle("You have respawned!")
                            .setContentText("Come back and play again.")
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(SpawnNotification.this, 0, welcome, PendingIntent.FLAG_IMMUTABLE));
                    // The fixed id 1 means a later post replaces this one, and WelcomeTest expects
                    // the start screen to clear it by that id when a quiz starts.
                    notificationManager.notify(1, builder.build());
                }
                stopSelf();
            }
        }, endTime - System.currentTimeMillis());
        // The system won't recreate the service after a kill, so a killed process loses the
        // pending check.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
