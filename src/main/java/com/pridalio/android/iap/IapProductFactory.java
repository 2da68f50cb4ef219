/*
 * Turns MobillProductDetails into an IapProduct after checking title, id, sequence and type with
 * TextUtil.isEmpty, in that order. The first field that fails stops the conversion with a
 * DEVELOPER_ERROR IapException naming it. So a record missing both id and type reports only the
 * id.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.util.TextUtil;

/**
 * Factory class for {@link IapProduct}.
 * This class convert the MobillProductDetails to IapProduct.
 */
@SuppressWarnings("unused")
public class IapProductFactory {
    @NonNull
    public static IapProduct newProduct(@NonNull final MobillProductDetails mobillProductDetail)
            throws IapException {
        final String productTitle = mobillProductDetail.getTitle();
        final String productId = mobillProductDetail.getId();
        final String productSequence = mobillProductDetail.getSequence();
        final String productType = mobillProductDetail.getType();

        if (TextUtil.isEmpty(productTitle)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product title cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productId)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product Id cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productSequence)) {
            throw new IapException(IapResult.DEVELOPER_ERROR,
                    "Product sequence cannot be null or empty.");
        }

        if (TextUtil.isEmpty(productType)) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Product type cannot be null or empty.");
        }

        // The title is written into both the title and the description, so the two always match.
        // The activation flag is copied without any check.
        return new IapProduct.Builder()
                .setProductId(productId)
                .setProductSequence(productSequence)
                .setProductType(productType)
                .setProductTitle(productTitle)
                .setProductDescription(productTitle)
                .setActivated(mobillProductDetail.isActivated())
                .build();
    }
}
