package com.pridalio.android.gamebase.toastiap

/**
 * @suppress
 */
class ToastIap
