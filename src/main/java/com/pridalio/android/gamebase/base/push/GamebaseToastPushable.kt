package com.pridalio.android.gamebase.base.push

import android.app.Activity

import androidx.annotation.Keep

import com.pridalio.android.gamebase.base.GamebaseException

@Keep
interface GamebaseToastPushable {
    /**
     * Initializes the implementation library.
     *
     * @param activity Activity to use.
     * @param gamebasePushInitSettings Setting value of initializing.
     */
    fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings)

    /**
     * Get the device push key and push service status.
     *
     * @param activity Activity to use.
     * @param callback Callback function that receives push settings information and error information as parameters.
     */
    fun queryTokenInfo(activity: Activity, callback: (PushConfiguration?, GamebaseException?) -> Unit)

    /**
     * Register device push key to the push service.
     *
     * @param activity Activity to use.
     * @param pushConfiguration Push key value and service status. Pass a value returned by GamebaseToastPushable.queryTokenInfo().
     * @param callback Callback function that receives error information as parameters.
     */
    fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, callback: (GamebaseException?) -> Unit)

    /**
     * Unregister the device push key from the push service.
     *
     * @param activity Activity to use.
     * @param callback Callback function that receives unregistered device push key and error information as parameters.
     */
    fun unregisterToken(activity: Activity, callback: (String?, GamebaseException?) -> Unit)
}
