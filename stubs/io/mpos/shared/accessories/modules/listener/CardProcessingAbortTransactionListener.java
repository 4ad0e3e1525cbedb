// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface CardProcessingAbortTransactionListener {
    void failure(PaymentAccessory a0, Transaction a1, MposError a2);
    void success(PaymentAccessory a0, Transaction a1);
}
