// Stand-in for the io.mpos UI layer (io.mpos.ui.shared.MposUi), not served anywhere reachable. LIVE would need the
// payment gateway, which can't be had, so every mode runs the SDK's MOCK provider: its mock gateway and mock card reader.
package io.mpos.ui.shared;

import android.content.Context;
import android.content.Intent;
import io.mpos.Mpos;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.parameters.TransactionParameters;

public class MposUi {
    static MposUi instance;
    final TransactionProvider provider;
    TransactionParameters parameters;
    private final Context context;

    private MposUi(Context context, String merchantIdentifier, String merchantSecret) {
        this.context = context.getApplicationContext();
        provider = Mpos.createTransactionProvider(context, ProviderMode.MOCK, merchantIdentifier, merchantSecret);
    }

    public static MposUi initialize(Context a0, ProviderMode a1, String a2, String a3) { return instance = new MposUi(a0, a2, a3); }

    public Intent createTransactionIntent(TransactionParameters a0) {
        parameters = a0;
        return new Intent(context, TransactionActivity.class);
    }
}
