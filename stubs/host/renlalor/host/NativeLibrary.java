package renlalor.host;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import renlalor.RenlalorActivity;

/**
 * Stand-in for the C++ half's native library, for the host the app runs in here (Robolectric): it
 * implements RenlalorActivity's two native methods by recording what they are sent.
 */
@Implements(RenlalorActivity.class)
public class NativeLibrary extends ShadowActivity
{
    public static int backButtonCalls;
    public static final List<String> cameraCallbacks = new ArrayList<>();

    @Implementation
    protected static void nativeBackButtonCallback()
    {
        backButtonCalls++;
    }

    @Implementation
    protected static void nativeCameraCallback(String filename)
    {
        cameraCallbacks.add(filename);
    }

    /** Robolectric resets only its own shadows between tests, so each test clears these. */
    public static void reset()
    {
        backButtonCalls = 0;
        cameraCallbacks.clear();
    }
}
