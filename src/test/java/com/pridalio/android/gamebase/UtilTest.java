/*
 * Covers Gamebase.Util. Toasts and alerts are tested from a worker thread and the main thread, and
 * permission requests run through GetPermissionsActivity. For the toast, the main looper is idled
 * by hand to prove the work is posted rather than run on the calling thread. For permissions, the
 * test builds the activity from the intent the host started, then feeds it a grant, a refusal, or
 * a destroy with no answer. A new request made from inside a failure callback must start its own
 * activity and reach its own callback.
 */
package com.pridalio.android.gamebase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void toastsAndAlertsShowOnTheMainThreadFromAnyThread() throws Exception {
        Activity activity = GameLayer.host();
        Thread worker = new Thread(() -> Gamebase.Util.showToast(activity, "From a worker", Toast.LENGTH_SHORT));
        worker.start();
        worker.join();
        // The worker has finished, yet no toast exists, because showing it waits on the main
        // looper.
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals("From a worker", ShadowToast.getTextOfLatestToast());

        Gamebase.Util.showAlert(activity, "Title", "Text");
        AlertDialog plain = GameLayer.dialog();
        assertEquals("Text", shadowOf(plain).getMessage());
        // Clears the recorded dialogs so that GameLayer.dialog() returns the next alert and not
        // this one.
        ShadowAlertDialog.reset();
        AtomicInteger clicks = new AtomicInteger();
        Gamebase.Util.showAlert(activity, "Title", "Press", (dialog, which) -> clicks.incrementAndGet());
        GameLayer.press(GameLayer.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, clicks.get());
    }

    @Test
    public void requestPermissionsAsksTheUserAndReportsTheAnswer() {
        Activity activity = GameLayer.host();
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        // Robolectric starts with the camera permission not granted.
        assertFalse(Gamebase.Util.checkPermissions(activity, camera));

        AtomicReference<Object> answer = new AtomicReference<>();
        // Records "granted" on success or the error itself, so one reference serves both outcomes.
        PermissionsUtil.PermissionsCallback callback = new PermissionsUtil.PermissionsCallback() {
            @Override
            public void onSuccess() {
                answer.set("granted");
            }

            @Override
            public void onFailure(GamebaseException error) {
                answer.set(error);
            }
        };
        Gamebase.Util.requestPermissions(activity, camera, callback);
        GetPermissionsActivity asking = Robolectric.buildActivity(GetPermissionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // The grant goes to the application first, so checkPermissions below sees it after the
        // result is delivered.
        shadowOf(asking.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 matches the code the activity answers to in these calls.
        asking.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", answer.get());
        assertTrue(asking.isFinishing());
        assertTrue(Gamebase.Util.checkPermissions(activity, camera));

        // Refused, or left without an answer: a failure. A request that an answer starts gets its own.
        Gamebase.Util.requestPermissions(activity, camera, new PermissionsUtil.PermissionsCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(GamebaseException error) {
                answer.set(error);
                // The failure callback starts a new request with the first callback, so the next
                // started activity belongs to that request.
                Gamebase.Util.requestPermissions(activity, camera, callback);
            }
        });
        GetPermissionsActivity refused = Robolectric.buildActivity(GetPermissionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        refused.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        // A denied answer reports failure with code 5.
        assertEquals(5, ((GamebaseException) answer.get()).getCode());
        // Cleared so that the next assert can only pass if the nested request reports its own
        // failure.
        answer.set(null);
        // The activity is destroyed without a result, which also fails with code 5, delivered to
        // the first callback.
        Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();
        assertEquals(5, ((GamebaseException) answer.get()).getCode());
    }
}
