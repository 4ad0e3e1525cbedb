// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.processor;

import io.mpos.core.processor.callback.TransactionIdentifierCallback;
import io.mpos.core.processor.callback.TransactionListCallback;
import io.mpos.core.processor.callback.TransactionLookupCallback;
import io.mpos.provider.Provider;
import io.mpos.transactionprovider.FilterParameters;
import java.util.Locale;

public abstract class TransactionQueryProcessor implements io.mpos.internal.processors.TransactionQueryProcessor {
    public Provider provider;
    public TransactionQueryProcessor(Provider a0) {}
    public void queryTransactions(FilterParameters a0, boolean a1, int a2, int a3, Locale a4, TransactionListCallback a5) {}
    public void submitTransactionIdentifier(String a0, String a1, Locale a2, TransactionIdentifierCallback a3) {}
    public void lookupTransaction(String a0, Locale a1, TransactionLookupCallback a2) {}
}
