/*
 * Posts and cancels a local notification that opens RenlalorActivity when tapped. Both methods use
 * the same fixed idNotification, so each new notification replaces the one shown before, and
 * deleteNotification removes it. A null context makes either method do nothing.
 */
package renlalor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class TMNotificationManager
{
    private static int idNotification = 1;
    private static int numMessage = 0;


    public static void createNotification(Context context, String title, String message, int idBowling)
    {
        if (context != null)
        {
            numMessage++;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            Resources res = context.getResources();
            // Finds the drawable named "icon" in the app's own package by name; getIdentifier
            // returns 0 if there is none.
            int id =  res.getIdentifier("icon", "drawable", context.getPackageName());
            mBuilder.setSmallIcon(id);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setAutoCancel(true);


            Intent resultIntent = new Intent(context, RenlalorActivity.class);


            // The back stack puts RenlalorActivity's declared parent activities underneath it, so
            // Back from the opened activity returns through them.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Builds the back stack declared for RenlalorActivity so navigation from the
            // notification returns through its parents.
            stackBuilder.addParentStack(RenlalorActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 together with FLAG_UPDATE_CURRENT means every call reuses and updates
            // the same PendingIntent rather than creating another.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(idNotification, mBuilder.build());
        }

    }

    public static void deleteNotification(Context context)
    {
        if (context != null)
        {

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels only the notification posted under idNotification; notifications from other
            // sources are left alone.
            mNotificationManager.cancel(idNotification);
        }

    }
}
