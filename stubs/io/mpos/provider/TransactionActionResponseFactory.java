// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionResponseFactory {
    public TransactionActionResponse createResponseForCreditDebitSelectionWithCredit() { return null; }
    public TransactionActionResponse createResponseForCreditDebitSelectionWithDebit() { return null; }
    public TransactionActionResponse createResponseForIdentificationAction(boolean a0) { return null; }
    public TransactionActionResponse createResponseForSignatureAction(byte[] a0, boolean a1) { return null; }
    public TransactionActionResponse createResponseForSignatureOnReceiptAction() { return null; }
    public TransactionActionResponse createResponseForApplicationSelection(ApplicationInformation a0) { return null; }
}
