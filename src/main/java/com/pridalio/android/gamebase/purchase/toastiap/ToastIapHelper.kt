/*
 * Public class with no members, constructor or behaviour of its own.
 */
package com.pridalio.android.gamebase.purchase.toastiap

class ToastIapHelper
