/*
 * Tracks the state of a printing process in one details object that starts at INITIALIZED, and
 * reports each change to a PrintingProcessListener through the EventDispatcher. ProcessStateMapper
 * maps detailed states to a coarse state and a prompt, and the prompt key is encoded into display
 * lines. Unlike the card tracker, listeners receive the tracker's own details object rather than a
 * copy. fail, setStateWithInformation and complete are synchronized on the tracker.
 */
package io.mpos.process.core;

import io.mpos.cardprocess.DefaultPrintingProcessDetails;
import io.mpos.errors.util.DisplayTextEncoder;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.PrintingProcessListener;

import java.util.Arrays;

public class PrintingProcessStateTracker {
    private String logTag;
    private PrintingProcess printingProcess;
    private PrintingProcessListener listener;
    private EventDispatcher eventDispatcher;
    /**
     * Shared with listeners by reference, so a listener that reads it later sees any state set
     * after its notification was fired.
     */
    private DefaultPrintingProcessDetails details;

    public PrintingProcessStateTracker(String logTag, PrintingProcess printingProcess, EventDispatcher eventDispatcher, PrintingProcessListener listener) {
        this.logTag = logTag;
        this.printingProcess = printingProcess;
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        details = new DefaultPrintingProcessDetails(
                PrintingProcessDetailsStateDetails.INITIALIZED);
    }

    private void notifyStatusChanged() {
        Log.d(logTag, "posting new state:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " error=" + getDetails().getError() + " information=" + Arrays.toString(getDetails().getInformation()));
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(printingProcess, details);
            }
        });
    }

    public PrintingProcessDetails getDetails() {
        return details;
    }

    /**
     * Requires the error to be a DefaultMposError with non-null info, which is trimmed in place.
     * It then sets FAILED at both levels, builds lines from the FAILED prompt plus the localized
     * error text, and notifies, all while holding the tracker's lock.
     */
    public synchronized void fail(MposError error) {
        ((DefaultMposError) error).setInfo(error.getInfo().trim());
        details.setError(error);
        details.setStateDetails(PrintingProcessDetailsStateDetails.FAILED);
        details.setState(PrintingProcessDetailsState.FAILED);

        LocalizationPrompt prompt = ProcessStateMapper.printingPrompt(PrintingProcessDetailsStateDetails.FAILED);
        String[] centeredLocalizationError = LocalizationServer.getInstance().getCenteredLocalizationError(AbstractProvider.sLocale, 40, error.getErrorType().getKey());
        String[] information = DisplayTextEncoder.promptWithCenteredError(prompt.getKey(), centeredLocalizationError);

        details.setInformation(DisplayTextEncoder.encodeLines(information));

        notifyStatusChanged();
    }

    /**
     * Not synchronized itself, but the update it delegates to is. A detail that maps to NONE, such
     * as INITIALIZED, leaves the state unchanged and sends nothing.
     */
    public void setStateWithPrompt(PrintingProcessDetailsState state, PrintingProcessDetailsStateDetails details) {
        LocalizationPrompt prompt = ProcessStateMapper.printingPrompt(details);
        if (prompt != null) {
            if (prompt != LocalizationPrompt.NONE) {
                setStateWithInformation(state, details, DisplayTextEncoder.encodeLines(DisplayTextEncoder.promptLines(prompt.getKey())));
            }
        }
    }

    /**
     * Only state, detail and information are written, so an error set by an earlier fail stays in
     * place.
     */
    public synchronized void setStateWithInformation(PrintingProcessDetailsState state, PrintingProcessDetailsStateDetails details, String[] information) {
        this.details.setState(state);
        this.details.setStateDetails(details);
        this.details.setInformation(information);
        notifyStatusChanged();
    }

    public void updateStateDetails(PrintingProcessDetailsStateDetails details) {
        // Example: SENDING_CHECKING_PRINTER_STATE maps to the state SENDING_TO_PRINTER and the
        // printer-sending prompt.
        setStateWithPrompt(ProcessStateMapper.printingState(details), details);
    }

    /**
     * Fires onCompleted with the current details without changing them; the lock covers only the
     * logging and the hand-off to the dispatcher.
     */
    public synchronized void complete() {
        Log.d(logTag, "completing:" + this.getDetails().getState() + "::" + this.getDetails().getStateDetails() + " information=" + Arrays.toString(this.getDetails().getInformation()));
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(printingProcess, details);
            }
        });
    }
}
