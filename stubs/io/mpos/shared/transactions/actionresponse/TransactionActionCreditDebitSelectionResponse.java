// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCreditDebitSelectionResponse implements TransactionActionResponse {
    public TransactionActionCreditDebitSelectionResponse.Type getType() { return null; }
    public enum Type {
        CREDIT;
    }
}
