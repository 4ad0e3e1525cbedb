// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.transactionprovider;

import android.graphics.Bitmap;
import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.Transaction;

public interface StartableTransactionProcess extends TransactionProcess {
    boolean canBeAborted();
    void continueCreditDebitSelectionWithCredit();
    void continueCreditDebitSelectionWithDebit();
    void continueWithCustomerIdentityVerified(boolean a0);
    void continueWithCustomerSignature(Bitmap a0, boolean a1);
    void continueWithCustomerSignature(byte[] a0, boolean a1);
    void continueWithCustomerSignatureOnReceipt();
    void continueWithSelectedApplication(ApplicationInformation a0);
    Accessory getAccessory();
    TransactionProcessDetails getDetails();
    Transaction getTransaction();
    void removeTransactionProcessListener();
    boolean requestAbort();
    void setTransactionProcessListener(TransactionProcessListener a0);
    void start();
}
