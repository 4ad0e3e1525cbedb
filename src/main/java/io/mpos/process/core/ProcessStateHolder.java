/*
 * Keeps the current TransactionProcessDetails of one process and reports changes to the listener
 * through the EventDispatcher. Mutators never edit details in place; each builds a new
 * DefaultTransactionProcessDetails and assigns the field. fail, setStateWithInformation and
 * updateInformation post onStatusChanged, updateState posts nothing, and updateStateWithPrompt
 * posts only when a prompt exists. ProcessStateMapper supplies the state and prompt for a state
 * detail, and DisplayTextEncoder turns prompt keys and localized error text into information
 * lines. Posted runnables read the listener, transaction and details fields when they run, so a
 * change made before dispatch is what the listener sees.
 */
package io.mpos.process.core;

import io.mpos.cardprocess.DefaultTransactionProcessDetails;
import io.mpos.errors.MposError;
import io.mpos.errors.util.DisplayTextEncoder;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;

import java.util.Arrays;

public class ProcessStateHolder {

    private String logTag;
    private TransactionProcess process;
    private EventDispatcher eventDispatcher;
    private Transaction transaction;
    private DefaultTransactionProcessDetails details;
    private BasicTransactionProcessListener listener;

    public ProcessStateHolder(String logTag, TransactionProcess process, EventDispatcher eventDispatcher, BasicTransactionProcessListener listener) {
        this.logTag = logTag;
        this.process = process;
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        // Starts as CREATED/INITIALIZED with a two-element information array of nulls, so
        // updateState always has an array to copy.
        this.details = new DefaultTransactionProcessDetails(TransactionProcessDetailsState.CREATED, TransactionProcessDetailsStateDetails.INITIALIZED, new String[2]);
    }

    /**
     * Logs the state now, but the runnable reads the details field only when the dispatcher runs
     * it, so it can deliver a newer state than the one logged.
     */
    private void notifyStatusChanged() {
        Log.d(logTag, "posting new state:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " error=" + getDetails().getError() + " information=" + Arrays.toString(getDetails().getInformation()));
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(process, transaction, details);
            }
        });
    }

    public TransactionProcessDetails getDetails() {
        return details;
    }

    /**
     * Records a terminal failure: inconclusive picks INCONCLUSIVE for both state and state detail,
     * otherwise FAILED is used for both. The prompt depends on retryable, and the error text comes
     * from the error type key, localized with AbstractProvider.sLocale and centered to width 40.
     * The error is stored in the new details, so hasError returns true afterwards.
     */
    public synchronized void fail(MposError error, boolean retryable, boolean inconclusive) {

        TransactionProcessDetailsStateDetails stateDetails;
        if (inconclusive) {
            stateDetails = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
        } else {
            stateDetails = TransactionProcessDetailsStateDetails.FAILED;
        }

        TransactionProcessDetailsState state = inconclusive ? TransactionProcessDetailsState.INCONCLUSIVE : TransactionProcessDetailsState.FAILED;
        LocalizationPrompt prompt = ProcessStateMapper.transactionPrompt(stateDetails, retryable);

        String[] localizationError = LocalizationServer.getInstance().getCenteredLocalizationError(AbstractProvider.sLocale, 40, error.getErrorType().getKey());

        String[] information;
        // The prompt key goes before the error lines; the result is then encoded a second time,
        // the same double pass used for prompt-only information elsewhere here.
        information = DisplayTextEncoder.encodeLines(prompt.getKey(), localizationError);
        information = DisplayTextEncoder.encodeLines(information);

        details = new DefaultTransactionProcessDetails(state, stateDetails, information, error);
        notifyStatusChanged();
    }

    /**
     * Changes the state without posting anything; the information array is copied so the new
     * details do not share an array with the old ones.
     */
    public void updateState(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails) {
        String[] information = Arrays.copyOf(details.getInformation(), details.getInformation().length);
        this.details = new DefaultTransactionProcessDetails(state, stateDetails, information);
    }

    /**
     * Does nothing when the mapper yields no prompt or NONE; the state stays as it was and no
     * listener call is made.
     */
    public void updateStateWithPrompt(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, boolean retryable) {
        final LocalizationPrompt prompt = ProcessStateMapper.transactionPrompt(stateDetails, retryable);
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            setStateWithInformation(state, stateDetails, DisplayTextEncoder.encodeLines(DisplayTextEncoder.encodeLines(prompt.getKey())));
        }
    }

    /**
     * Synchronized like fail and updateInformation, so these replacements and their posts do not
     * interleave with each other.
     */
    public synchronized void setStateWithInformation(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String[] information) {
        this.details = new DefaultTransactionProcessDetails(state, stateDetails, information);
        notifyStatusChanged();
    }

    /**
     * The process state is derived from the state detail by ProcessStateMapper, so callers pass
     * only the detail.
     */
    public void setStateDetailsWithPrompt(TransactionProcessDetailsStateDetails stateDetails, boolean retryable) {
        TransactionProcessDetailsState processState = ProcessStateMapper.transactionState(stateDetails);
        updateStateWithPrompt(processState, stateDetails, retryable);
    }

    public void setStateDetailsWithInformation(TransactionProcessDetailsStateDetails stateDetails, String[] information) {
        TransactionProcessDetailsState processState = ProcessStateMapper.transactionState(stateDetails);
        setStateWithInformation(processState, stateDetails, information);
    }

    public void setListener(TransactionProcessListener listener) {
        this.listener = listener;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Replaces only the information lines, keeping state, state detail and error. The prompt comes
     * from the current state detail; with a prompt the text follows the prompt key, and a null
     * text yields just the prompt. Without a prompt, any given text is discarded.
     */
    public synchronized void updateInformation(String information, boolean retryable) {
        String[] newInformation;

        if (information != null) {
            newInformation = DisplayTextEncoder.encodeLines(information);
        } else {
            newInformation = null;
        }
        LocalizationPrompt prompt = ProcessStateMapper.transactionPrompt(details.getProcessStateDetails(), retryable);
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            newInformation = DisplayTextEncoder.encodeLines(DisplayTextEncoder.encodeLines(prompt.getKey(), newInformation));
        } else {
            // without a prompt the information is reset to empty lines
            newInformation = new String[2];
        }

        this.details = new DefaultTransactionProcessDetails(
                details.getProcessState(),
                details.getProcessStateDetails(),
                newInformation,
                details.getError());

        notifyStatusChanged();
    }

    /**
     * True after fail, and still true after updateInformation, which carries the error over into
     * the new details.
     */
    public boolean hasError() {
        return details.getError() != null;
    }

    /**
     * Like status changes, the completion callback reads details when it runs, so it reports
     * whatever state is current at dispatch time.
     */
    public synchronized void notifyCompleted() {
        Log.d(logTag, "completing:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation()));
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(process, transaction, details);
            }
        });
    }
}
