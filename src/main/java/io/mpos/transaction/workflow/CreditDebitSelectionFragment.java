/*
 * Asks for a credit-or-debit choice and passes it on. start asks the workflow context for the
 * CREDIT_DEBIT_SELECTION action. The context later hands the answer back through handleAction, and
 * the fragment forwards the choice to the CreditDebitListener. Each step first checks the
 * inherited state field and does nothing once it is ABORT, so an aborted fragment neither prompts
 * nor reports.
 */
package io.mpos.transaction.workflow;

import io.mpos.quickchip.AbstractPaymentWorkflow;
import io.mpos.internal.transaction.listener.CreditDebitListener;
import io.mpos.internal.transaction.listener.WorkflowCallback;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * Asks for whether to process a transaction as credit or debit.
 * <p>
 * Output:
 * <ul>
 *     <li>{@link #notifyCredit()} when the card is chosen as a credit card.</li>
 *     <li>{@link #notifyDebit()} when the card is chosen as a debit card.</li>
 * </ul>
 */
public class CreditDebitSelectionFragment extends PaymentWorkflow {

    // -- lifecycle

    private CreditDebitListener selectionListener;

    public CreditDebitSelectionFragment(DefaultTransaction transaction, DefaultProvider provider,
                                        AbstractPaymentWorkflow context, CreditDebitListener selectionListener, WorkflowCallback callback) {


        super(transaction, provider, context, callback);
        // The listener may be null; the notify methods then drop the choice instead of reporting
        // it.
        this.selectionListener = selectionListener;
    }

    @Override
    public void start() {
        requestSelection();
    }


    // -- prompt callbacks

    private void requestSelection() {
        if (state != WorkflowState.ABORT) {
            // The null argument sends no extra data with the request. The answer does not come
            // back from this call but later, through handleAction.
            context.requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null);
        }
    }

    @Override
    public void handleAction(TransactionAction action, TransactionActionResponse response) {
        handleSelectionResponse(action, response);
    }


    // -- handling and reports

    private void handleSelectionResponse(TransactionAction action, TransactionActionResponse response) {
        // Answers for other actions, or responses of another type, are ignored without any report,
        // so the fragment keeps waiting.
        if (state != WorkflowState.ABORT && action == TransactionAction.CREDIT_DEBIT_SELECTION) {
            if (response instanceof TransactionActionCreditDebitSelectionResponse) {
                TransactionActionCreditDebitSelectionResponse creditDebitResponse = (TransactionActionCreditDebitSelectionResponse) response;
                if (creditDebitResponse.getType() == TransactionActionCreditDebitSelectionResponse.Type.CREDIT) {
                    notifyCredit();
                }
                else {
                    // Any type other than CREDIT is reported as a debit choice.
                    notifyDebit();
                }
            }
        }
    }

    private void notifyCredit() {
        if (state != WorkflowState.ABORT && selectionListener != null) {
            selectionListener.creditSelected();
        }
    }

    private void notifyDebit() {
        if (state != WorkflowState.ABORT && selectionListener != null) {
            selectionListener.debitSelected();
        }
    }
}
