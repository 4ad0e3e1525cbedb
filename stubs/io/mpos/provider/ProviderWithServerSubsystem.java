// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.provider;

import io.mpos.accessories.Accessory;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.parameters.TransactionParameters;

public interface ProviderWithServerSubsystem extends Provider {
    void abortTransaction(Transaction a0);
    void abortTransaction(Transaction a0, AbortReason a1);
    void lookupTransactionWithSessionIdentifier(String a0);
    void registerTransaction(TransactionParameters a0);
    void startTransaction(Transaction a0, Accessory a1);
    void addTransactionListener(TransactionListener a0);
    void addTransactionRegisterListener(TransactionRegisterListener a0);
    void addAccessoryComponentListener(AccessoryComponentListener a0);
    void addProviderComponentListener(ProviderComponentListener a0);
    void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener a0);
    void removeTransactionListener(TransactionListener a0);
    void removeTransactionRegisterListener(TransactionRegisterListener a0);
    void removeAccessoryComponentListener(AccessoryComponentListener a0);
    void removeProviderComponentListener(ProviderComponentListener a0);
    void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener a0);
    TransactionActionResponseFactory getTransactionActionResponseFactory();
    void continueTransaction(Transaction a0, TransactionAction a1, TransactionActionResponse a2);
}
