package org.qtproject.qt5.android.bindings;

import android.app.Activity;

/**
 * Stand-in for Qt's Java bindings, which no registry serves: RenlalorActivity's base class. It
 * adds nothing to Activity; the real one loads and runs the C++ half.
 */
public class QtActivity extends Activity
{
}
