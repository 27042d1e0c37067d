package renlalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import renlalor.host.NativeLibrary;

@RunWith(RobolectricTestRunner.class)
public class RenlalorActivityTest
{
    private static final String[] STORAGE_AND_CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RenlalorActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch()
    {
        activity = Robolectric.buildActivity(RenlalorActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /** Installs an app that handles the intent, as a camera or gallery app would. */
    private void installAppFor(Intent intent)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private File nonEmptyFile(File file) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void backKeyReachesNativeOnlyOnFirstPress()
    {
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(press);
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(press, press.getEventTime(), 1));

        assertEquals(1, NativeLibrary.backButtonCalls);
    }

    @Test
    public void requestPermissionsAsksForStorageAndCamera()
    {
        RenlalorActivity.requestPermissions();

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(STORAGE_AND_CAMERA, request.requestedPermissions);
        assertEquals(RenlalorActivity.REQUEST_IMAGE_CAPTURE, request.requestCode);
    }
}
