// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;

public interface InteractionCreditDebitSelectionListener {
    void success(Accessory a0, TransactionActionCreditDebitSelectionResponse.Type a1);
    void failure(Accessory a0, MposError a1);
    void aborted(Accessory a0);
}
