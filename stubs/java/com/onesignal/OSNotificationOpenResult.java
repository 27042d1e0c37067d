package com.onesignal;

/** Stand-in for the OneSignal push SDK's opened-notification result; no registry here serves the SDK. */
public class OSNotificationOpenResult
{
}
