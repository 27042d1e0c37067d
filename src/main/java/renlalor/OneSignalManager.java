/*
 * Sets up the OneSignal push SDK once, when the app process starts. It registers handlers for
 * notifications that are received and for notifications that are opened. Because this class
 * extends Application, onCreate runs before any activity.
 */
package renlalor;

import android.app.Application;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class OneSignalManager extends Application
{

   @Override
   public void onCreate()
    {
        super.onCreate();

        // The builder calls only set options, and init() must come last for them to take effect.
        // Notifications that arrive while the app is in front are shown as system notifications.
        // The device is unsubscribed from push when the user turns notifications off.
        OneSignal.startInit(this)
                .autoPromptLocation(true)
                .setNotificationReceivedHandler(new OneSignalNotificationReceivedHandler())
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    private class OneSignalNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler
    {
        @Override
        public void notificationReceived(OSNotification notification)
        {

        }
    }

    private class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler
    {
        @Override
        public void notificationOpened(OSNotificationOpenResult result)
        {

        }
    }


}
