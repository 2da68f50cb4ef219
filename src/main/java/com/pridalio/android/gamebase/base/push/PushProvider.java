/*
 * Builds the push adapter by reflection, so the push module is needed only at run time.
 * newToastPushable loads one fixed adapter class and calls its String constructor with the push
 * type. Any failure, such as a missing class or constructor, becomes a GamebaseProviderException
 * that names the type.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.GamebaseProviderException;

/**
 * Creates the push adapter for a push type. A type counts as available when its class
 * com.pridalio.android.gamebase.push.&lt;type&gt;.Push&lt;Type&gt; is present.
 */
public class PushProvider {

    public static class Type {
        public static final String FCM = "FCM";
    }

    public static GamebaseToastPushable newToastPushable(String pushType) throws GamebaseProviderException {
        String className = "com.pridalio.android.gamebase.push.toastpush.PushAdapter";
        try {
            return (GamebaseToastPushable) Class.forName(className).getConstructor(String.class).newInstance(pushType);
        } catch (Exception e) {
            throw new GamebaseProviderException("Not supported push type(" + pushType + ")", e);
        }
    }
}
