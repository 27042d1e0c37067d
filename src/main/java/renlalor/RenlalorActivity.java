/*
 * Bridges a Qt app's native code to Android features: camera capture, gallery picking,
 * screenshots, sharing and OneSignal tags. Native code calls the static methods, which reach the
 * running activity through m_instance. That field is set in the constructor, so the activity must
 * exist before any of these calls. The camera and gallery flows launch external activities, and
 * onActivityResult reports their outcome back through nativeCameraCallback. mCurrentPhotoPath
 * carries the camera target path from createImageFile to that callback. Back presses are forwarded
 * to native code in the same way.
 */
package renlalor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.qtproject.qt5.android.bindings.QtActivity;

public class RenlalorActivity extends QtActivity
{
    /**
     * Request code for the camera intent. It is also passed with every permission request, but
     * those results arrive through a separate callback and never reach onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
        static final int REQUEST_PHOTO = 100;
        /**
         * Absolute path of the file most recently made by createImageFile. Each camera request
         * overwrites it, so only the latest capture is checked.
         */
        static String mCurrentPhotoPath;
        public static RenlalorActivity m_instance ;
        private final int PERMISSIONS_REQUEST_CAMERA = 2;
        private final int PERMISSIONS_REQUEST_WRITE = 3;

        /**
         * Both are implemented in the Qt native library. nativeCameraCallback gets an image path,
         * or an empty string when the camera or picker returns without RESULT_OK.
         */
        public static native void nativeBackButtonCallback();
        public static native void nativeCameraCallback(String filename);


        public RenlalorActivity()
        {
            m_instance = this;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        /**
         * Asks for storage read/write and camera in a single system dialog. Below API 23 it does
         * nothing, since requestPermissions does not exist there.
         */
        public static void requestPermissions()
        {
            Log.v("RENLALOR JAVA", "requestPermissions");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {

                m_instance.requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        REQUEST_IMAGE_CAPTURE);



            }
            return;
        }

        /**
         * param has the form "x|y|width|height|filename", for example
         * "0|0|720|1280|/sdcard/shot.jpg". The split limit of 5 keeps any '|' inside the filename.
         * Fewer than five fields, or a non-numeric size, throws. The catch then logs the exception
         * together with the raw param, and no file is written.
         */
        public static void saveScreenImageAsJpeg(String param)
        {
            try
            {
                String[] p = param.split("\\|",5);
                int x = Integer.parseInt(p[0]);
                int y = Integer.parseInt(p[1]);
                int width = Integer.parseInt(p[2]);
                int height = Integer.parseInt(p[3]);
                String filename = p[4];
                Log.e("RENLALOR JAVA", "saveScreenImageAsJpeg " + filename);

                View content = m_instance.getWindow().getDecorView();

                // The drawing cache must be enabled before getDrawingCache returns a bitmap of the
                // current window contents.
                content.setDrawingCacheEnabled(true);
                Bitmap screen  = content.getDrawingCache();

                // The output bitmap takes its size from the parameters, not from the screen. The
                // screenshot is drawn at its top-left corner, so a larger size leaves the rest of
                // the bitmap undrawn.
                Bitmap bigshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas bigcanvas = new Canvas(bigshot);
                Paint paint = new Paint();
                bigcanvas.drawBitmap(screen, 0,0,paint);




                File imagePath = new File(filename);
                FileOutputStream fos = new FileOutputStream(imagePath);

                int quality = 100; // JPEG quality from 0 to 100
                try
                {
                    bigshot.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                }
                finally
                {
                    // Closing in finally releases the stream even when compress or flush throws;
                    // the outer catch then logs the error.
                    fos.close();
                }
          }
            catch (Exception ex)
            {
                Log.e("RENLALOR JAVA", param + " " + ex.getMessage());
            }
        }

    /**
     * Both storage permissions have to be granted, because the camera and gallery flows work with
     * files under public external storage.
     */
    private boolean hasWritePermission()
    {
        int writeResult = ActivityCompat.checkSelfPermission(RenlalorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(RenlalorActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission()
    {
        int result = ActivityCompat.checkSelfPermission(RenlalorActivity.this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED ;
    }

    /**
     * Requests storage together with camera, because the camera flow also writes its photo into
     * the public Pictures directory.
     */
    private void askForCameraPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            m_instance.requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA},
                        REQUEST_IMAGE_CAPTURE);

        }
    }

    private void askForWritePermission()
    {
        // WRITE_EXTERNAL_STORAGE
        // READ_EXTERNAL_STORAGE

        m_instance.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                REQUEST_IMAGE_CAPTURE);



    }



    /**
     * Without storage permission this only starts the permission request and returns. The picker
     * is not launched, and no callback reaches native code, so the caller must invoke it again
     * after the grant.
     */
    public static void dispatchGetPictureIntent(String subPath)
    {

        if (!m_instance.hasWritePermission())
        {
            Log.i("RENLALOR JAVA", "No write permission");
            m_instance.askForWritePermission();
            return;
        }
        Log.v("RENLALOR JAVA", "dispatchGetPictureIntent");
        // Installing a VmPolicy built with no detections replaces whatever policy was active, so
        // no VM-level StrictMode checks apply from then on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent pickPictureIntent = new Intent( Intent.ACTION_PICK);
        pickPictureIntent.setType("image/*");

        // Ensure that there's an activity to handle the intent
        if (pickPictureIntent.resolveActivity(m_instance.getPackageManager()) != null)
        {
            // The result comes back in onActivityResult under REQUEST_PHOTO. If no app handles
            // ACTION_PICK, nothing is started and native code hears nothing.
            m_instance.startActivityForResult(pickPictureIntent, REQUEST_PHOTO);
        }
    }
    /**
     * An empty param selects the back camera, "1" selects the front, and any other number selects
     * the back. The split limit of 1 returns the whole string, so "1|x" is passed to parseInt as
     * is and throws a NumberFormatException that is not caught here.
     */
    public static void dispatchTakePictureIntent(String param)
    {
        Log.v("RENLALOR JAVA", "dispatchTakePictureIntent");

        // check permission of the applicition to CAMERA
        if (!m_instance.hasCameraPermission())
        {
            Log.i("RENLALOR JAVA", "No camera permission");
            m_instance.askForCameraPermission();
            return;
        }


        boolean useFrontCamera = false;

        if (param.length() > 0)
        {
            String[] p = param.split("\\|",1);
            int camera = Integer.parseInt(p[0]);

            if (camera == 1)
                useFrontCamera = true;
            else
                useFrontCamera = false;

        }


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);



        // 1 selects the front camera
        if (useFrontCamera)
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(m_instance.getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                // If the file cannot be created, the IOException is swallowed and photoFile stays
                // null, so the else branch only logs and native code gets no callback.
                photoFile = createImageFile();
            }
            catch (IOException ex)
            {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                try
                {
                    // The camera app is told to write into this file. The result is later found by
                    // checking the file, not the returned Intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    m_instance.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
                catch (Exception ex)
                {
                    Log.i("RENLALOR JAVA", "Camera exeption: " + ex.toString());
                }
            }
            else
            {
                Log.i("RENLALOR JAVA", "createImageFile failed");
            }
        }
        else
        {
            Log.i("RENLALOR JAVA", "Camera activity not handle the intent");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // Any result code other than RESULT_OK for either request sends an empty string to
            // native code, which signals cancellation.
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == REQUEST_IMAGE_CAPTURE && mCurrentPhotoPath != null )
                {
                    File f = new File(mCurrentPhotoPath);
                    // createTempFile leaves an empty file behind. A length above zero therefore
                    // shows the camera actually wrote the photo; otherwise no callback is made.
                    if (f.exists() && f.length() > 0)
                    {
                        Log.v("RENLALOR JAVA", "immagine trovata");
                        nativeCameraCallback(mCurrentPhotoPath);
                    }
                }
                else if (requestCode == REQUEST_PHOTO)
                {

                    //Get the image Uri
                    Uri imageUri = data.getData();
                    //get the file path from uri
                    String realPath = getPath(imageUri);

                    // getPath returns null when the provider yields no cursor. new File(null) then
                    // throws, the outer catch logs it, and native code receives no callback.
                    File f = new File(realPath);
                    if (f.exists() && f.length() > 0)
                    {
                        Log.v("RENLALOR JAVA", "immagine trovata");
                        nativeCameraCallback(realPath);
                    }
                }
            }
            else
            {
                if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_PHOTO)
                    nativeCameraCallback("");
            }
        }
        catch (Exception ex)
        {
            Log.e("RENLALOR JAVA","Failure in onActivityResult", ex);
        }
    }

    /**
     * createTempFile puts random digits between the prefix and the suffix, for example
     * imagegrabbed123456.jpg in the public Pictures directory. Each call therefore makes a new,
     * empty file.
     */
    private static File createImageFile() throws IOException
    {
        // Create an image file name
        String imageFileName = "imagegrabbed";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for onActivityResult
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * helper to retrieve the path of an image URI
     */
    private static String getPath(Uri uri)
    {
        String path = null;
        // look up the file path in the media store
        String[] projection = { MediaStore.Images.Media.DATA };
        // Asks the content resolver for the DATA column of the picked URI. A null cursor makes the
        // method return null.
        Cursor cursor = m_instance.getContentResolver().query(uri, projection, null, null, null);
        if( cursor != null )
        {
            try
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            }
            finally
            {
                // The cursor is closed in finally, so it is released even if the column lookup
                // throws.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Each id gets its own tag key, so several ids can be set side by side. For example "42" sets
     * key "tag_bowling_42" to value "42".
     */
    public static void addBowlingIdForNotification(String bowlingId)
    {
        OneSignal.sendTag( "tag_bowling_" + bowlingId, bowlingId);
    }

    /**
     * param is taken whole as the path; limit 1 means no '|' splitting happens.
     */
    public static void galleryAddPic(String param)
    {
            Log.v("RENLALOR JAVA", "galleryAddPic");

            String[] p = param.split("\\|",1);
            String imagepath = p[0];

            File f = new File(imagepath);
            // A missing or empty file is skipped without any log or error.
            if (f.exists() && f.length() > 0)
            {
                Log.v("TEST", "immagine trovata");
                ContentValues image = new ContentValues();

                //----For Date Time
                image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

                //----For MimeType like image/gif ,image/jpg
                image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

                //----absolute path where media item stored
                image.put(MediaStore.Images.ImageColumns.DATA, imagepath);

                // Adds a MediaStore row that points at the existing file and is stamped with the
                // current time. The MIME type is always image/jpeg, whatever the real format.
                m_instance.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event of a press is forwarded to native code and consumed, so a held
        // key calls the callback once. Auto-repeats and other keys go to QtActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            Log.v("RENLALOR JAVA", "back button pressed");
            nativeBackButtonCallback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public static void shareImage(String imagepath, String message)
    {
        Log.d("ShareImageFunc", "Start");
        try
        {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");

            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // message is parsed as HTML, so its markup becomes styled text in the shared body.
            sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

            try
            {

                Log.d("ShareImageFunc", "check image");
                File f = new File(imagepath);
                Log.d("ShareImageFunc", "attachment file: " + f.getAbsolutePath() + " exists: " + f.exists());
                // The image is attached only if the file exists; otherwise only the text is
                // shared.
                if (f.exists())
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagepath));
            }
            catch (Exception ex)
            {
                Log.d("ShareImageFunc", "attachmentsArray exception: "+ ex.toString());
            }
            // The outer catch discards any failure silently, so the caller gets no sign that
            // sharing failed.
            m_instance.startActivity(Intent.createChooser(sendIntent, "Share image:"));
        } catch (Exception e) {
        }

    }

}
