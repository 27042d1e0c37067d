package com.onesignal;

/** Stand-in for the OneSignal push SDK's received notification; no registry here serves the SDK. */
public class OSNotification
{
}
