package com.pridalio.android.push.notification.action;

/**
 * Only removes the notification and tells the listener, as {@link ActionHandler} does.
 */
public class DismissActionHandler extends ActionHandler {
}
