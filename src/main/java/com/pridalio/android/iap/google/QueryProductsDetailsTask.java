/*
 * Builds the list of purchasable product details by joining the product list from GoogleIapClient
 * with the store's billing details. It first loads all products, then queries billing details once
 * for each supported product type and merges the results into one map keyed by product ID. Each
 * product goes into exactly one of two lists: details, when it has billing details, a supported
 * type and is activated; otherwise invalid. Both lists are returned in a ProductsResult and summed
 * up in a QUERY_PRODUCTS event, and a store failure in either fetch is logged and rethrown.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryProductsDetailsTask implements IapTask {
    private static final String LOG_TAG = "QueryProductsDetailsTask";

    @NonNull
    private final GoogleIapClient store;
    @Nullable
    private final String userId;

    @Override
    @WorkerThread
    @NonNull
    public Object execute() throws IapException {
        return query();
    }

    QueryProductsDetailsTask(@NonNull GoogleIapClient store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    @WorkerThread
    @NonNull
    public ProductsResult query() throws IapException {
        IapLog.d(LOG_TAG, "Execute the products details query task." +
                "\nuserId: " + userId);

        List<IapProduct> productList = fetchProducts();

        // Keyed by product ID, so if two SKU type queries return the same ID, the later entry
        // replaces the earlier one.
        Map<String, BillingProductDetails> billingProductDetailsMap = new HashMap<>();
        // Each pass converts one product type to its SKU type and makes one store query.
        for (String productType: GoogleIapClient.getSupportedProductTypes()) {
            String skuType = GoogleIapClient.toSkuType(productType);

            // The ID list holds every product whatever its type and is rebuilt the same way on
            // each pass, so each query sends all IDs.
            List<String> productIds = new ArrayList<>();
            for (IapProduct product : productList) {
                productIds.add(product.getProductId());
            }

            List<BillingProductDetails> billingProductDetailsList = fetchProductDetails(skuType, productIds);
            for (BillingProductDetails billingProductDetails : billingProductDetailsList) {
                billingProductDetailsMap.put(billingProductDetails.getProductId(), billingProductDetails);
            }
        }

        List<IapProductDetails> productDetailsList = new ArrayList<>();
        List<IapProduct> invalidProductList = new ArrayList<>();
        for (IapProduct product : productList) {
            BillingProductDetails billingProductDetails = billingProductDetailsMap.get(product.getProductId());
            // All three conditions must hold; for example, an activated product of a supported
            // type whose ID got no billing details still goes to the invalid list.
            if (billingProductDetails != null && GoogleIapClient.isSupportedProductType(product.getProductType()) && product.isActivated()) {
                IapProductDetails productDetails = toProductDetails(product, billingProductDetails);
                productDetailsList.add(productDetails);
            } else {
                invalidProductList.add(product);
            }
        }

        IapLog.d(LOG_TAG, "Product details query was successful." +
                "\nproductDetailsList: " + productDetailsList +
                "\ninvalidProductList: " + invalidProductList);
        // The count in the message covers only valid products; invalid ones appear only in the
        // event details.
        reportResult("Products details query was successful" +
                "(" + productDetailsList.size() + " products).", productDetailsList, invalidProductList);

        return new ProductsResult(productDetailsList, invalidProductList);
    }

    @NonNull
    private List<IapProduct> fetchProducts() throws IapException {
        List<IapProduct> productList;
        try {
            productList = store.getProducts(false, false);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product list." + e);
            reportError(e);
            throw e;
        }
        return productList;
    }

    @NonNull
    private List<BillingProductDetails> fetchProductDetails(@NonNull String skuType, @NonNull List<String> productIds) throws IapException {
        List<BillingProductDetails> billingProductDetailsList;
        try {
            billingProductDetailsList = store.querySkuDetails(skuType, productIds);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query product details list." + e);
            reportError(e);
            throw e;
        }
        return billingProductDetailsList;
    }

    @NonNull
    private IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull BillingProductDetails billingProductDetails) {
        return GoogleIapClient.createProductDetails(product, billingProductDetails);
    }

    /**
     * Valid details are passed to toProductMap as IapProduct, so both lists log the same three
     * keys.
     */
    private void reportResult(@NonNull String message, @NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProductList) {
        List<Map<String, String>> products = new ArrayList<>();
        for (IapProductDetails productDetails : productDetailsList) {
            products.add(toProductMap(productDetails));
        }

        List<Map<String, String>> invalidProducts = new ArrayList<>();
        for (IapProduct product : invalidProductList) {
            invalidProducts.add(toProductMap(product));
        }

        Map<String, Object> details = new HashMap<>();
        // If the first conversion throws, the second put is skipped as well; the event is still
        // logged with whatever details were added.
        try {
            details.put("products", new Json(products).toString());
            details.put("invalidProducts", new Json(invalidProducts).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.logEventWithDetails(store, "QUERY_PRODUCTS", message, userId, details);
    }

    private void reportError(@NonNull IapException error) {
        EventLogger.logErrorEvent(store, "QUERY_PRODUCTS", error.getMessage(), userId, error.getResult());
    }

    /**
     * A null value from any getter is stored as is, since HashMap accepts null values.
     */
    private Map<String, String> toProductMap(@NonNull IapProduct product) {
        Map<String, String> productMap = new HashMap<>();
        productMap.put("productId", product.getProductId());
        productMap.put("productSeq", product.getProductSequence());
        productMap.put("productType", product.getProductType());
        return productMap;
    }

    /**
     * The fields are declared nullable, but query always builds this with two non-null lists,
     * which may be empty.
     */
    static class ProductsResult {
        @Nullable
        private final List<IapProductDetails> details;
        @Nullable
        private final List<IapProduct> invalidProducts;

        ProductsResult(@Nullable List<IapProductDetails> details, @Nullable List<IapProduct> invalidProducts) {
            this.details = details;
            this.invalidProducts = invalidProducts;
        }

        @Nullable
        public List<IapProductDetails> getDetails() {
            return details;
        }

        @Nullable
        public List<IapProduct> getInvalidProducts() {
            return invalidProducts;
        }
    }
}
