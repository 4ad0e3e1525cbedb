// Stand-in for the io.mpos UI layer's transaction screen, not served anywhere reachable: runs the transaction through
// the SDK with the mock accessory, shows the process status and returns the outcome in the extras the caller reads.
package io.mpos.ui.shared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

import java.util.ArrayList;
import java.util.List;

public class TransactionActivity extends Activity implements TransactionProcessWithRegistrationListener {
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        MposUi ui = MposUi.instance;
        ui.provider.startTransaction(ui.parameters, new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build(), this);
    }

    @Override
    public void onStatusChanged(TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
        List<String> lines = new ArrayList<>();
        for (String line : details.getInformation()) if (line != null) lines.add(line);
        status.setText(TextUtils.join("\n", lines));
    }

    @Override
    public void onCompleted(TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
        onStatusChanged(process, transaction, details);
        Intent result = new Intent().putExtra("Return_From", "MposUi")
                .putExtra("Result_code", details.getState().name())
                .putExtra("Result_Txt", status.getText().toString());
        if (transaction != null) {
            // amounts in cents, as the PAX results carry them
            String cents = transaction.getAmount().movePointRight(2).toPlainString();
            result.putExtra("Message", transaction.getType().name())
                    .putExtra("Ref_Num", transaction.getIdentifier())
                    .putExtra("Requested_Amt", cents)
                    .putExtra("Cade_Type", String.valueOf(transaction.getPaymentDetails().getScheme()));
            if (transaction.getStatus() == TransactionStatus.APPROVED) result.putExtra("Approved_Amt", cents);
        }
        setResult(details.getState() == TransactionProcessDetailsState.APPROVED ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    @Override
    public void onRegistered(StartableTransactionProcess process, Transaction transaction) {}

    @Override
    public void onCustomerSignatureRequired(StartableTransactionProcess process, Transaction transaction) {}

    @Override
    public void onCustomerVerificationRequired(StartableTransactionProcess process, Transaction transaction) {}

    @Override
    public void onApplicationSelectionRequired(StartableTransactionProcess process, Transaction transaction, Object applications) {}
}
