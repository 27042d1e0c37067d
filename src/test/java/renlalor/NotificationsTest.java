/*
 * Checks, under Robolectric, that the application sets up push messaging when it starts and that
 * bowling ids sent through the activity become tags. It also checks that TMNotificationManager
 * keeps a single posted notification, which deleteNotification removes. The first test reads the
 * set-up held in OneSignal.current and the tags that sendTag stores in the "OneSignal"
 * preferences. The second counts what the shadow notification manager holds and inspects the
 * notification it holds.
 */
package renlalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    @Test
    public void startSetsUpPushAndKeepsBowlingTags()
    {
        // Robolectric creates the manifest's application before each test, so its start-up has
        // already run and OneSignal.current must be set by now.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof OneSignalManager);
        OneSignal.Builder push = OneSignal.current;
        assertSame(app, push.context);
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, push.inFocusDisplaying);
        assertTrue(push.unsubscribeWhenNotificationsAreDisabled);
        assertNotNull(push.receivedHandler);
        assertNotNull(push.openedHandler);

        // addBowlingIdForNotification is static, so it relies on m_instance pointing at the
        // activity that setup() has just resumed.
        RenlalorActivity activity = Robolectric.buildActivity(RenlalorActivity.class).setup().get();
        assertSame(activity, RenlalorActivity.m_instance);

        // Each id should land under its own key, "tag_bowling_" plus the id, with the id as value,
        // so the second call must not overwrite the first.
        RenlalorActivity.addBowlingIdForNotification("7");
        RenlalorActivity.addBowlingIdForNotification("8");
        SharedPreferences tags = app.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        assertEquals("7", tags.getString("tag_bowling_7", null));
        assertEquals("8", tags.getString("tag_bowling_8", null));
    }

    @Test
    public void createNotificationPostsOneSlotThatDeleteRemoves()
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // A null context must be ignored without throwing and must post nothing.
        TMNotificationManager.createNotification(null, "Lane 3", "Your turn", 7);
        assertEquals(0, notifications.size());

        TMNotificationManager.createNotification(app, "Lane 3", "Your turn", 7);
        // Both calls pass 7, yet the result is looked up under id 1, so every post is expected to
        // reuse one fixed slot and the later title and text to replace the earlier.
        TMNotificationManager.createNotification(app, "Lane 4", "Game over", 7);
        assertEquals(1, notifications.size());
        Notification posted = notifications.getNotification(1);
        int icon = app.getResources().getIdentifier("icon", "drawable", app.getPackageName());
        // A zero here would mean no drawable named "icon" was found, and the next check would
        // compare nothing.
        assertNotEquals(0, icon);
        assertEquals(icon, posted.getSmallIcon().getResId());
        assertEquals("Lane 4", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Game over", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
        Intent[] opens = shadowOf(posted.contentIntent).getSavedIntents();
        // The last saved intent is the one the tap opens, so that is the one that must name
        // RenlalorActivity.
        assertEquals(RenlalorActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        // Only the context is passed, so the fixed slot is what gets cleared.
        TMNotificationManager.deleteNotification(app);
        assertEquals(0, notifications.size());
    }
}
