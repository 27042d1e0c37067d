package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK, which no registry here serves. It talks to no server: init()
 * makes the built set-up current, and sendTag keeps tags on the device, in the SharedPreferences
 * named "OneSignal", once a set-up is current.
 */
public class OneSignal
{
    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationReceivedHandler
    {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler
    {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** The set-up made current by init(); null before. */
    public static Builder current;

    public static Builder startInit(Context context)
    {
        return new Builder(context);
    }

    public static void sendTag(String key, String value)
    {
        if (current != null)
            current.context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static class Builder
    {
        public final Context context;
        /**
         * Only stored here. In the real SDK, this option makes it ask the user for location
         * access.
         */
        public boolean autoPromptLocation;
        public NotificationReceivedHandler receivedHandler;
        public NotificationOpenedHandler openedHandler;
        public OSInFocusDisplayOption inFocusDisplaying;
        public boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context)
        {
            this.context = context;
        }

        public Builder autoPromptLocation(boolean enable)
        {
            autoPromptLocation = enable;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler)
        {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
        {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option)
        {
            inFocusDisplaying = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set)
        {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init()
        {
            current = this;
        }
    }
}
