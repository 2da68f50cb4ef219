/*
 * Holds volatile flags for the purchase module and runs the store adapter's setup from the suspend
 * function prepare. Setup starts only after setLoggedIn(true), and init runs at most once per
 * manager. After each prepare, initialized mirrors the adapter's own state.
 */
package com.pridalio.android.gamebase.purchase

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps the purchase module's state, and sets up the store adapter once a user is logged in.
 */
internal class PurchaseManager {
    @Volatile private var initialized = false
    @Volatile private var loggedIn = false
    @Volatile private var purchaseUpdateListenerRegistered = false
    /**
     * Set before init is called, and this class never clears it. So a later prepare never calls
     * init again, even after a logout and a new login.
     */
    @Volatile private var setupStarted = false

    fun setInitialized(value: Boolean) {
        initialized = value
    }

    fun isInitialized() = initialized

    fun setLoggedIn(value: Boolean) {
        loggedIn = value
    }

    fun isLoggedIn() = loggedIn

    fun setPurchaseUpdateListenerRegistered(value: Boolean) {
        purchaseUpdateListenerRegistered = value
    }

    /**
     * Starts the adapter's setup once a user is logged in; with force the caller is about to use
     * it, so this waits up to [SETUP_TIMEOUT_MILLIS] for it to be ready. The state is read from
     * the adapter each time.
     */
    suspend fun prepare(purchasable: GamebaseToastPurchasable?, configuration: GamebaseToastIapConfiguration, force: Boolean) {
        // With no adapter or no logged-in user, the module reports that it is not initialized and
        // starts nothing.
        if (purchasable == null || !loggedIn) {
            initialized = false
            return
        }
        if (!purchasable.isInitialized()) {
            if (!setupStarted) {
                setupStarted = true
                purchasable.init(configuration)
            }
            if (force) {
                // Polls every 50 ms for up to 5000 ms. On timeout it just stops waiting, and the
                // line below records false.
                withTimeoutOrNull(SETUP_TIMEOUT_MILLIS) {
                    while (!purchasable.isInitialized()) {
                        delay(50)
                    }
                }
            }
        }
        // Read from the adapter, not assumed, so a setup that finished on its own during an
        // earlier call shows up here.
        initialized = purchasable.isInitialized()
    }

    companion object {
        private const val SETUP_TIMEOUT_MILLIS = 5000L
    }
}
