/*
 * A Unity player activity that passes every activity result to Gamebase.onActivityResult after the
 * Unity player's own handling, logging any exception there as a warning instead of letting it
 * escape.
 */
package com.pridalio.android.gamebase.activity;

import android.content.Intent;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.unity3d.player.UnityPlayerActivity;

public class GamebaseMainActivity extends UnityPlayerActivity {
    /**
     * Log prefix built from the class's simple name.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseMainActivity.class.getSimpleName());

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Gamebase.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }
}
