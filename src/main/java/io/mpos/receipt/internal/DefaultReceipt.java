/*
 * Collects receipt line items keyed by their key, in insertion order. The add methods also file
 * each item under a clearing, payment or merchant group list. The fixed getters look up well-known
 * keys in the map, the group getters return read-only views, and print renders the whole map in
 * order, with an optional signature line.
 */
package io.mpos.receipt.internal;

import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DefaultReceipt implements Receipt {

	/**
	 * print follows this insertion order. Putting an item whose key is already present replaces
	 * the stored item but keeps the key at its first position.
	 */
	Map<ReceiptLineItemKey, ReceiptLineItem> lineItems = new LinkedHashMap<ReceiptLineItemKey, ReceiptLineItem>();

	List<ReceiptLineItem> clearingDetails = new ArrayList<ReceiptLineItem>();

	List<ReceiptLineItem> paymentDetails = new ArrayList<ReceiptLineItem>();

	List<ReceiptLineItem> merchantDetails = new ArrayList<ReceiptLineItem>();

	boolean signatureLineRequired;

	public void putLineItem(ReceiptLineItem receiptLineItem) {
		lineItems.put(receiptLineItem.getKey(), receiptLineItem);
	}

	public void setSignatureLineRequired(boolean signatureLineRequired) {
		this.signatureLineRequired = signatureLineRequired;
	}

	/**
	 * The item goes into both the map and the group list. Adding two items with the same key
	 * therefore leaves both in the list but only the later one in the map.
	 */
	public void addClearingDetail(ReceiptLineItem receiptLineItem) {
		putLineItem(receiptLineItem);
		clearingDetails.add(receiptLineItem);
	}

	public void addPaymentDetail(ReceiptLineItem receiptLineItem) {
		putLineItem(receiptLineItem);
		paymentDetails.add(receiptLineItem);
	}

	public void addMerchantDetail(ReceiptLineItem receiptLineItem) {
		putLineItem(receiptLineItem);
		merchantDetails.add(receiptLineItem);
	}

	@Override
	public ReceiptLineItem getAmountAndCurrency() {
		return lineItems.get(ReceiptLineItemKey.AMOUNT_AND_CURRENCY);
	}

	@Override
	public List<ReceiptLineItem> getClearingDetails() {
		// The view wraps the live list, so items added later show through a view already handed
		// out, while callers cannot change the list through it.
		return Collections.unmodifiableList(clearingDetails);
	}

	@Override
	public ReceiptLineItem getDate() {
		return lineItems.get(ReceiptLineItemKey.DATE);
	}

	@Override
	public ReceiptLineItem getIdentifier() {
		return lineItems.get(ReceiptLineItemKey.IDENTIFIER);
	}

	@Override
	public List<ReceiptLineItem> getMerchantDetails() {
		return Collections.unmodifiableList(merchantDetails);
	}

	@Override
	public List<ReceiptLineItem> getPaymentDetails() {
		return Collections.unmodifiableList(paymentDetails);
	}

	@Override
	public ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key) {
		return key == null ? null : lineItems.get(key);
	}

	@Override
	public ReceiptLineItem getReceiptLineItemOrNullObject(
			ReceiptLineItemKey key) {
		ReceiptLineItem lineItem = getReceiptLineItem(key);
		// A missing key, including a null key, yields a new placeholder item for that key instead
		// of null.
		return lineItem == null ? new NullReceiptLineItem(key) : lineItem;
	}

	@Override
	public ReceiptLineItem getReceiptType() {
		return lineItems.get(ReceiptLineItemKey.RECEIPT_TYPE);
	}

	@Override
	public ReceiptLineItem getStatusText() {
		return lineItems.get(ReceiptLineItemKey.STATUS_TEXT);
	}

	@Override
	public ReceiptLineItem getSubject() {
		return lineItems.get(ReceiptLineItemKey.SUBJECT);
	}

	@Override
	public ReceiptLineItem getTime() {
		return lineItems.get(ReceiptLineItemKey.TIME);
	}

	@Override
	public ReceiptLineItem getTransactionType() {
		return lineItems.get(ReceiptLineItemKey.TRANSACTION_TYPE);
	}

	@Override
	public boolean isSignatureLineRequired() {
		return signatureLineRequired;
	}

	@Override
	public String print() {
		StringBuilder sb = new StringBuilder();
		for (ReceiptLineItem item : lineItems.values()) {
			// For an item labelled Amount with value 10.00, this emits Amount, a colon and a tab,
			// then 10.00. An empty label or value is left out, but each item still ends its own
			// line.
			if (item.getLabel() != null && item.getLabel().length() > 0) {
				sb.append(item.getLabel()).append(":\t");
			}
			if (item.getValue() != null && item.getValue().length() > 0) {
				sb.append(item.getValue());
			}
			sb.append("\n");
		}

		if (isSignatureLineRequired()) {
			sb.append("\n____________________________\n");
		}

		return sb.toString();
	}
}
