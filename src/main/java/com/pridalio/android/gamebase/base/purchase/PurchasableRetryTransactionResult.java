/*
 * Gson-filled receipt lists grouped by outcome; a list missing from the JSON stays null.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The receipts of a retried transaction, split by outcome.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;
}
