/*
 * Stand-in for the game engine's player activity: not the engine. A plain Activity, so that the
 * SDK's GamebaseMainActivity, which a Unity game starts, runs without the engine.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Adds nothing to Activity; Unity's own player activity creates a UnityPlayer and shows it as the
 * content view.
 */
public class UnityPlayerActivity extends Activity {
}
