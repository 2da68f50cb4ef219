/*
 * Wraps one TOAST in-app purchase service, for a single store code, behind the IapModule interface
 * and converts its results into ToastGb types. initialize builds the service from the app key,
 * store code and mapped service zone, pushes the current ToastSdk user id, registers a receiver
 * that pushes it again on each change, and starts setup. dispose reverses that and clears the
 * caller's listener. Every request passes through getService, which throws until initialize has
 * run and refreshes the user id first. Each converted result reaches the caller's listener
 * together with this module's store code.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

class ToastIapModule implements IapModule {

	/**
	 * Log tag for every IapLog call in this class.
	 */
	private static final String TAG = "ToastIapModule";

	/**
	 * Action the user id receiver is registered for in initialize and unregistered from in
	 * dispose.
	 */
	private static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

	/**
	 * Holds the application context rather than the passed one, so the module keeps no reference
	 * to an Activity.
	 */
	@NonNull
	private final Context mContext;

	@NonNull
	private final String mAppKey;

	@NonNull
	private final String mStoreCode;

	@NonNull
	private final ToastGbServiceZone mServiceZone;

	/**
	 * Null before initialize and after dispose. initialize, dispose, getService and the user id
	 * receiver all read or write it while holding this object's monitor.
	 */
	@Nullable
	private IapService mIapService;

	/**
	 * Set at the end of initialize whatever the setup outcome turns out to be, so it reports that
	 * initialize ran, not that setup succeeded.
	 */
	private boolean mIsInitialized;

	/**
	 * The only caller listener for purchase updates; a new call replaces it, and dispose clears
	 * it.
	 */
	@Nullable
	private ToastGbIapPurchasesUpdatedListener mPurchasesUpdatedListener;

	/**
	 * Passed to the service's configuration in initialize, so every purchase update from the
	 * service flows through here before reaching mPurchasesUpdatedListener.
	 */
	@NonNull
	private final IapService.PurchasesUpdatedListener mInternalPurchasesUpdatedListener
			= new IapService.PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(@NonNull List<IapPurchaseResult> results) {
			List<ToastGbIapPurchaseResult> resultList = new ArrayList<ToastGbIapPurchaseResult>();
			for (IapPurchaseResult result : results) {
				ToastGbIapResult gamebaseResult = newGamebaseIapResult(result);

				ToastGbIapPurchase purchase = null;
				// A purchase is converted only for a successful result that carries one; other
				// entries keep a null purchase but are still added. For example, the input
				// [success, failure] yields two entries, the second with a null purchase.
				if (result.isSuccess() && result.getPurchase() != null) {
					purchase = newGamebaseIapPurchase(result.getPurchase());
				}

				resultList.add(new ToastGbIapPurchaseResult(gamebaseResult, purchase));
			}

			// Updates that arrive before a listener is set, or after dispose, are converted and
			// then dropped.
			if (mPurchasesUpdatedListener != null) {
				mPurchasesUpdatedListener.onPurchasesUpdated(mStoreCode, resultList);
			}
		}
	};

	@NonNull
	private final BroadcastReceiver mUserIdChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IapLog.i(TAG, "User id changed. (" + mStoreCode + ").");
			// Takes the module's monitor so this cannot interleave with dispose setting
			// mIapService to null.
			synchronized (ToastIapModule.this) {
				if (mIapService != null) {
					mIapService.setUserId(ToastSdk.getUserId());
				}
			}
		}
	};

	ToastIapModule(@NonNull Context context,
						   @NonNull String appKey,
						   @NonNull String storeCode,
						   @NonNull ToastGbServiceZone serviceZone) {
		mContext = context.getApplicationContext();
		mAppKey = appKey;
		mStoreCode = storeCode;
		mServiceZone = serviceZone;
	}

	@Override
	@UiThread
	public synchronized void initialize() {
		IapLog.i(TAG, "Initialize the TOAST In-app purchase service (" + mStoreCode + ").");

		Validate.runningOnUiThread("ToastIapModule#initialize() method should be called from the UI thread");

		// A second initialize without dispose throws. dispose sets mIapService back to null, which
		// allows initialize to run again.
		if (mIapService != null) {
			throw new IllegalStateException("mIapService is already created.");
		}

		IapConfiguration configuration = IapConfiguration.newBuilder(mContext)
				.setAppKey(mAppKey)
				.setStoreCode(mStoreCode)
				.setServiceZone(serviceZoneOf(mServiceZone))
				.setPurchasesUpdatedListener(mInternalPurchasesUpdatedListener)
				.build();

		mIapService = IapServices.newService(configuration);

		// Sets the id now because the receiver registered below only covers later changes.
		mIapService.setUserId(ToastSdk.getUserId());

		IntentFilter intentFilter = new IntentFilter(USER_ID_CHANGED_ACTION);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		localBroadcastManager.registerReceiver(mUserIdChangedReceiver, intentFilter);

		// The setup outcome is only logged here. Nothing reports a failure to the caller, and
		// mIsInitialized is set regardless.
		mIapService.startSetup(new IapService.SetupFinishedListener() {
			@Override
			public void onSetupFinished(@NonNull IapResult result) {
				if (result.isSuccess()) {
					IapLog.d(TAG, "In-app purchase service setup process successful (" + mStoreCode + ").");
				} else {
					IapLog.e(TAG, "Failed to setup in-app purchase service (" + mStoreCode + "): " + result.toJsonPrettyString());
				}
			}
		});

		mIsInitialized = true;
	}

	@Override
	public synchronized boolean isInitialized() {
		return mIsInitialized;
	}

	@Override
	@UiThread
	public synchronized void dispose() {
		IapLog.i(TAG, "Dispose the In-app purchase service. (" + mStoreCode + ").");

		Validate.runningOnUiThread("ToastIapModule#dispose() method should be called from the UI thread");

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		// Unregistered before the service is released, so the receiver does not touch a service
		// that is being disposed.
		localBroadcastManager.unregisterReceiver(mUserIdChangedReceiver);

		mPurchasesUpdatedListener = null;

		// The null check lets dispose run without a prior initialize, or run twice.
		if (mIapService != null) {
			mIapService.dispose();
			mIapService = null;
		}
		mIsInitialized = false;
	}

	@Override
	@NonNull
	public String getStoreCode() {
		return mStoreCode;
	}

	@Override
	public void setPurchasesUpdatedListener(@NonNull ToastGbIapPurchasesUpdatedListener listener) {
		mPurchasesUpdatedListener = listener;
	}

	@Override
	public void requestProductDetails(@NonNull Activity activity,
									  @NonNull final ToastGbIapProductDetailsResponseListener listener) {
		// Throws IllegalStateException if initialize has not run or dispose has.
		IapService service = getService();
		service.queryProductDetails(activity, new IapService.ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(@NonNull IapResult result,
												 @Nullable List<IapProductDetails> productDetails,
												 @Nullable List<IapProduct> invalidProducts) {
				ToastGbIapResult gamebaseResult = newGamebaseIapResult(result);

				List<ToastGbIapProduct> productList = null;
				List<ToastGbIapProduct> invalidProductList = null;
				// On failure both lists stay null, so the listener gets nulls rather than empty
				// lists. On success both are non-null even if the service passed null.
				if (gamebaseResult.isSuccess()) {
					productList = new ArrayList<ToastGbIapProduct>();
					invalidProductList = new ArrayList<ToastGbIapProduct>();

					// The IapProductDetails entries, which carry prices, go into productList, the
					// third listener argument. The IapProduct entries go into invalidProductList,
					// the fourth.
					if (productDetails != null) {
						for (IapProductDetails details : productDetails) {
							productList.add(newGamebaseIapProductDetails(details));
						}
					}

					if (invalidProducts != null) {
						for (IapProduct product : invalidProducts) {
							invalidProductList.add(newGamebaseIapProduct(product));
						}
					}
				}

				listener.onProductDetailsResponse(mStoreCode, gamebaseResult, productList, invalidProductList);
			}
		});
	}

	@Override
	public void launchPurchaseFlow(@NonNull Activity activity,
								   @NonNull ToastGbIapPurchaseFlowParams params) {
		// The payload travels as an extra under the key "gamebasePayload", which
		// newGamebaseIapPurchase reads back by the same key. Both sides must use the same key or
		// the payload is lost.
		IapPurchaseFlowParams.Builder builder = IapPurchaseFlowParams.newBuilder()
				.setProductId(params.getProductId())
				.putExtra("gamebasePayload", params.getGamebasePayload())
				.setDeveloperPayload(params.getDeveloperPayload());

		IapService service = getService();
		service.launchPurchaseFlow(activity, builder.build());
	}

	@Override
	public void requestConsumablePurchases(@NonNull Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
		IapService service = getService();
		service.queryConsumablePurchases(activity, new IapService.PurchasesResponseListener() {
			@Override
			public void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
				// Stays null unless the result succeeded. A success with no purchases gives an
				// empty list instead.
				List<ToastGbIapPurchase> gamebasePurchases = null;
				ToastGbIapResult gamebaseResult = newGamebaseIapResult(result);
				if (gamebaseResult.isSuccess()) {
					gamebasePurchases = new ArrayList<ToastGbIapPurchase>();
					if (purchases != null) {
						for (IapPurchase purchase : purchases) {
							gamebasePurchases.add(newGamebaseIapPurchase(purchase));
						}
					}
				}

				listener.onPurchasesResponse(mStoreCode, gamebaseResult, gamebasePurchases);
			}
		});
	}

	@Override
	public void requestActivatedPurchases(@NonNull Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
		// Activated purchases are only supported for the "GG" store code.
		if (!"GG".equalsIgnoreCase(mStoreCode)) {
			// For other store codes, the not-supported error and a null purchase list go to the
			// listener through UiThreadHelper.runOnUiThread. getService is never called here, so
			// this path works even before initialize.
			UiThreadHelper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onPurchasesResponse(mStoreCode, ToastGbIapResult.newNotSupportedModuleError(), null);
				}
			});
			return;
		}

		IapService service = getService();
		service.queryActivatedPurchases(activity, new IapService.PurchasesResponseListener() {
			@Override
			public void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases) {
				// Same conversion as in requestConsumablePurchases: null on failure, and possibly
				// empty on success.
				List<ToastGbIapPurchase> gamebasePurchases = null;
				ToastGbIapResult gamebaseResult = newGamebaseIapResult(result);
				if (gamebaseResult.isSuccess()) {
					gamebasePurchases = new ArrayList<ToastGbIapPurchase>();
					if (purchases != null) {
						for (IapPurchase purchase : purchases) {
							gamebasePurchases.add(newGamebaseIapPurchase(purchase));
						}
					}
				}

				listener.onPurchasesResponse(mStoreCode, gamebaseResult, gamebasePurchases);
			}
		});
	}

	@NonNull
	private synchronized IapService getService() {
		if (mIapService == null) {
			throw new IllegalStateException("The service is not valid. You must activate the service by calling ToastIapModule.initialize().");
		}

		mIapService.setUserId(ToastSdk.getUserId());

		return mIapService;
	}

	@NonNull
	private static ServiceZone serviceZoneOf(ToastGbServiceZone serviceZone) {
		switch (serviceZone) {
		case ALPHA:
			return ServiceZone.ALPHA;
		case BETA:
			return ServiceZone.BETA;
		default:
			return ServiceZone.REAL;
		}
	}

	@NonNull
	private static ToastGbIapResult newGamebaseIapResult(@NonNull IapResult result) {
		return new ToastGbIapResult(result.getCode(), result.getMessage(), result.getCause());
	}

	@NonNull
	private static ToastGbIapProduct newGamebaseIapProductDetails(@NonNull IapProductDetails details) {
		return new ToastGbIapProduct.Builder()
				.setProductId(details.getProductId())
				.setProductSeq(details.getProductSequence())
				.setProductType(details.getProductType())
				.setProductName(details.getProductTitle())
				.setProductDescription(details.getProductDescription())
				.setActive(details.isActivated())
				.setPrice(details.getPrice())
				.setPriceAmountMicros(details.getPriceAmountMicros())
				.setCurrency(details.getPriceCurrencyCode())
				.setLocalizedPrice(details.getLocalizedPrice())
				.setSubscriptionPeriod(details.getSubscriptionPeriod())
				.setFreeTrialPeriod(details.getFreeTrialPeriod())
				.build();
	}

	@NonNull
	private static ToastGbIapProduct newGamebaseIapProduct(@NonNull IapProduct product) {
		return new ToastGbIapProduct.Builder()
				.setProductId(product.getProductId())
				.setProductSeq(product.getProductSequence())
				.setProductType(product.getProductType())
				.setProductName(product.getProductTitle())
				.setProductDescription(product.getProductDescription())
				.setActive(product.isActivated())
				.build();
	}

	@NonNull
	private static ToastGbIapPurchase newGamebaseIapPurchase(@NonNull IapPurchase purchase) {
		return ToastGbIapPurchase.newBuilder()
				.setStoreCode(purchase.getStoreCode())
				.setProductSequence(purchase.getProductSeq())
				.setProductId(purchase.getProductId())
				.setProductType(purchase.getProductType())
				.setPaymentSequence(purchase.getPaymentSequence())
				.setPaymentId(purchase.getPaymentId())
				.setOriginalPaymentId(purchase.getOriginalPaymentId())
				.setLinkedPaymentId(purchase.getLinkedPaymentId())
				.setPurchaseType(purchase.getPurchaseType())
				.setPrice(purchase.getPrice())
				.setPriceCurrencyCode(purchase.getPriceCurrencyCode())
				.setUserId(purchase.getUserId())
				.setAccessToken(purchase.getAccessToken())
				.setExpiryTime(purchase.getExpiryTime())
				.setPurchaseTime(purchase.getPurchaseTime())
				.setGamebasePayload(purchase.getExtra("gamebasePayload"))
				.setDeveloperPayload(purchase.getDeveloperPayload())
				.build();
	}

	/**
	 * Ignored; this module forwards no debug flag to the service.
	 */
	@Override
	public void setDebugMode(boolean debugMode) {
		// No-op
	}

	/**
	 * Ignored; the service's user id always comes from ToastSdk.getUserId, through the receiver
	 * and getService, so a value passed here has no effect.
	 */
	@Override
	public void setUserId(@Nullable String userId) {
		// No-op
	}

}
