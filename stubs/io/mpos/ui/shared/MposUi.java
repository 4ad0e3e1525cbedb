// Stand-in for the io.mpos UI layer (io.mpos.ui), not served anywhere reachable: members that MainActivity calls.
package io.mpos.ui.shared;

import android.content.Context;
import android.content.Intent;
import io.mpos.provider.ProviderMode;
import io.mpos.transactions.parameters.TransactionParameters;

public class MposUi {
    public static MposUi initialize(Context a0, ProviderMode a1, String a2, String a3) { return new MposUi(); }
    public Intent createTransactionIntent(TransactionParameters a0) { return new Intent(); }
}
