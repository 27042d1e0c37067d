/*
 * Drives RenlalorActivity's static entry points under Robolectric and checks what the activity
 * asks for, what it starts and what it sends to native code. NativeLibrary implements the
 * activity's two native methods by recording the calls, counting back-button calls and listing the
 * paths sent to the camera callback. Its fields are static, so each test clears them before
 * building a resumed activity. Camera and gallery flows are checked in order: first the permission
 * prompt, then the intent started once the permission is granted, then the result fed back through
 * ShadowActivity.receiveResult.
 */
package renlalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import renlalor.host.NativeLibrary;

@RunWith(RobolectricTestRunner.class)
public class RenlalorActivityTest
{
    /**
     * Kept in the exact order requestPermissions must use, because assertArrayEquals compares the
     * arrays position by position.
     */
    private static final String[] STORAGE_AND_CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Gives each test a fresh directory for picked, shared and saved files, and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RenlalorActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch()
    {
        // Cleared before the activity is built, so counts left by an earlier test cannot leak in
        // and anything recorded during start-up still counts.
        NativeLibrary.reset();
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
        // Without a matching resolve entry, the package manager finds no handler for the intent,
        // and the activity is expected to start nothing.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Three bytes make the file non-empty, which matters because an empty file gets no gallery row
     * and a capture result sends no path.
     */
    private File nonEmptyFile(File file) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The prompt is the only activity started: nothing is captured or picked yet. */
    private void assertOnlyAskedFor(String permission)
    {
        // The check uses contains rather than equality, so the prompt may ask for other
        // permissions alongside this one.
        assertTrue(List.of(shadow.getLastRequestedPermission().requestedPermissions).contains(permission));
        shadow.getNextStartedActivityForResult();
        // Any further entry would mean capture or pick began before the permission was granted.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void backKeyReachesNativeOnlyOnFirstPress()
    {
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(press);
        // changeTimeRepeat gives the same press a repeat count of 1, as a held key does, and only
        // the first event should reach native code.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(press, press.getEventTime(), 1));

        assertEquals(1, NativeLibrary.backButtonCalls);
    }

    @Test
    public void requestPermissionsAsksForStorageAndCamera()
    {
        RenlalorActivity.requestPermissions();

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(STORAGE_AND_CAMERA, request.requestedPermissions);
        // The permission prompt shares its request code with the capture intent.
        assertEquals(RenlalorActivity.REQUEST_IMAGE_CAPTURE, request.requestCode);
    }

    @Test
    public void takePictureAsksForCameraPermissionThenCapturesIntoPictures() throws IOException
    {
        // A handler is installed, so the only reason nothing starts on the first call is the
        // missing CAMERA permission.
        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        RenlalorActivity.dispatchTakePictureIntent("1");
        assertOnlyAskedFor(Manifest.permission.CAMERA);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RenlalorActivity.dispatchTakePictureIntent("1");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(RenlalorActivity.REQUEST_IMAGE_CAPTURE, started.requestCode);
        // The argument "1" must arrive as int extra 1, and the default of 0 makes a missing extra
        // fail.
        assertEquals(1, started.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        // The file the camera writes to comes from EXTRA_OUTPUT, and it must sit in a folder named
        // Pictures.
        File photo = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("Pictures", photo.getParentFile().getName());

        // The first result comes before any bytes are written, so it must send nothing; the same
        // result after writing sends the path once.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        nonEmptyFile(photo);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(List.of(photo.getAbsolutePath()), NativeLibrary.cameraCallbacks);
    }

    @Test
    public void noCameraAppStartsNothingAndDefaultCameraIsNotFront()
    {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Permission is granted but no app handles capture, so nothing may start.
        RenlalorActivity.dispatchTakePictureIntent("0");
        assertNull(shadow.getNextStartedActivityForResult());

        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // With an empty argument and a handler present, the intent starts but carries no facing
        // extra.
        RenlalorActivity.dispatchTakePictureIntent("");
        assertFalse(shadow.getNextStartedActivityForResult().intent.hasExtra("android.intent.extras.CAMERA_FACING"));
    }

    @Test
    public void getPictureAsksForStoragePermissionThenSendsPickedPath() throws IOException
    {
        installAppFor(new Intent(Intent.ACTION_PICK).setType("image/*"));

        RenlalorActivity.dispatchGetPictureIntent("");
        assertOnlyAskedFor(Manifest.permission.READ_EXTERNAL_STORAGE);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        RenlalorActivity.dispatchGetPictureIntent("");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(RenlalorActivity.REQUEST_PHOTO, started.requestCode);

        // The media store answers the query for the picked item with its file path.
        String path = nonEmptyFile(folder.newFile("picked.jpg")).getAbsolutePath();
        // The shadow resolver answers any query with this cursor, so the returned content uri
        // resolves to the file path whatever its id.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{path}});
        shadowOf(activity.getContentResolver()).setCursor(cursor);
        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(List.of(path), NativeLibrary.cameraCallbacks);
    }

    @Test
    public void cancelledCaptureOrPickSendsEmptyPath()
    {
        // All permissions and both handlers are present, so each flow reaches its intent and only
        // the cancel decides the outcome.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE_AND_CAMERA);
        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        installAppFor(new Intent(Intent.ACTION_PICK).setType("image/*"));

        RenlalorActivity.dispatchTakePictureIntent("");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        RenlalorActivity.dispatchGetPictureIntent("");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // Each cancel, with null data, must send an empty path, which gives two empty strings in
        // order.
        assertEquals(List.of("", ""), NativeLibrary.cameraCallbacks);
    }

    /**
     * Native graphics mode makes the bitmap really encode, so the saved JPEG can be decoded and
     * measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenImageIsSavedAsJpegOfTheAskedSize()
    {
        File shot = new File(folder.getRoot(), "shot.jpg");
        // The argument is fields split by '|', four numbers then the path, and the image must
        // measure by the third and fourth fields, 120 by 80.
        RenlalorActivity.saveScreenImageAsJpeg("0|0|120|80|" + shot.getPath());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which gives the type and size without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(120, options.outWidth);
        assertEquals(80, options.outHeight);

        File bad = new File(folder.getRoot(), "bad.jpg");
        // A non-numeric field must end the call without throwing and without creating the file.
        RenlalorActivity.saveScreenImageAsJpeg("0|0|wide|80|" + bad.getPath());
        assertFalse(bad.exists());
    }

    @Test
    public void galleryAddPicInsertsRowOnlyForNonEmptyFile() throws IOException
    {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // A zero-length file must produce no MediaStore insert.
        RenlalorActivity.galleryAddPic(folder.newFile("empty.jpg").getPath());
        assertTrue(resolver.getInsertStatements().isEmpty());

        String path = nonEmptyFile(folder.newFile("photo.jpg")).getPath();
        RenlalorActivity.galleryAddPic(path);
        // The empty file added no row, so the first insert belongs to the non-empty photo.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(path, insert.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
    }

    @Test
    public void shareImageSendsMessageAndAttachesOnlyExistingImage() throws IOException
    {
        String path = nonEmptyFile(folder.newFile("share.jpg")).getPath();
        RenlalorActivity.shareImage(path, "<b>Strike</b>");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The markup is expected to be stripped, so "<b>Strike</b>" arrives as the plain text
        // "Strike".
        assertEquals("Strike", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // The attachment is a file uri built from the raw path.
        assertEquals(Uri.parse("file://" + path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A path with no file behind it still shares the message, just without an attachment.
        RenlalorActivity.shareImage(path + ".missing", "Spare");
        send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }
}
