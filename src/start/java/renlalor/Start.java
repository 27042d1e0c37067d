package renlalor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launcher, not a test: Robolectric stands for the device, creates the application named in the
 * manifest and takes the launcher activity to resumed. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        // setup() drives the activity through create, start and resume, so m_instance is set by
        // the time it is printed.
        Robolectric.buildActivity(RenlalorActivity.class).setup();
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
                + " and resumed " + RenlalorActivity.m_instance.getClass().getName());
    }
}
