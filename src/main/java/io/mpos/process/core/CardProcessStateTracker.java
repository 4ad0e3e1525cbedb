/*
 * Holds the current state of a card-reading process in one mutable details object and reports
 * changes to a ReadCardProcessListener through the EventDispatcher. Callers pass a detailed state.
 * ProcessStateMapper turns it into the coarse state and a localized prompt, and the prompt is
 * encoded into display lines before the details are written. setState only writes fields. fail and
 * setStateWithInformation also post a copy to the listener, and complete posts a final onCompleted
 * copy.
 */
package io.mpos.process.core;

import io.mpos.core.process.DefaultCardProcessDetails;
import io.mpos.errors.util.DisplayTextEncoder;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.ReadCardProcessListener;

import java.util.Arrays;

public class CardProcessStateTracker {
    private String logTag;
    private CardProcess cardProcess;
    private ReadCardProcessListener listener;
    private EventDispatcher eventDispatcher;
    /**
     * The one mutable details object for the whole process; every setter writes into it, and each
     * notification sends a fresh copy of it.
     */
    private DefaultCardProcessDetails details;

    public CardProcessStateTracker(String logTag, CardProcess cardProcess, ReadCardProcessListener listener, EventDispatcher eventDispatcher) {
        this.logTag = logTag;
        this.cardProcess = cardProcess;
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        details = new DefaultCardProcessDetails();
    }

    private void notifyStatusChanged() {
        Log.d(logTag, "posting new state:" + this.getDetails().getState() + "::" + this.getDetails().getStateDetails() + " error=" + this.getDetails().getError() + " information=" + Arrays.toString(this.getDetails().getInformation()));

        // listeners get a copy, so later state changes do not alter what they received
        final CardProcessDetails snapshot = new DefaultCardProcessDetails(details);
        // The listener runs inside the Runnable handed to the dispatcher, not directly in this
        // call, which is why it gets the snapshot taken just before.
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(cardProcess, snapshot);
            }
        });
    }

    public DefaultCardProcessDetails getDetails() {
        return details;
    }

    /**
     * Builds display lines from the FAILED prompt followed by the localized text for the error's
     * type. It stores FAILED as both state and detail together with the error, then notifies. The
     * error must be non-null because its type is read.
     */
    public void fail(MposError error) {
        LocalizationPrompt prompt = ProcessStateMapper.cardPrompt(CardProcessDetailsStateDetails.FAILED);

        // Looks up the localized text for the error type's key in the provider's current locale,
        // passing the fixed value 40, and gets it back as an array of lines.
        String[] centeredLocalizationError = LocalizationServer.getInstance().getCenteredLocalizationError(AbstractProvider.sLocale, 40, error.getErrorType().getKey());
        String[] information = DisplayTextEncoder.promptWithCenteredError(prompt.getKey(), centeredLocalizationError);

        this.setState(CardProcessDetailsState.FAILED, CardProcessDetailsStateDetails.FAILED, DisplayTextEncoder.encodeLines(information), error);
        notifyStatusChanged();
    }

    /**
     * When the mapper returns null or NONE for the detail (INITIALIZED, for example), nothing is
     * written and no notification is sent. Otherwise the prompt key becomes the encoded
     * information lines.
     */
    public void setStateWithPrompt(CardProcessDetailsState state, CardProcessDetailsStateDetails details) {
        LocalizationPrompt prompt = ProcessStateMapper.cardPrompt(details);

        if (prompt != null) {
            if (prompt != LocalizationPrompt.NONE) {
                setStateWithInformation(state, details, DisplayTextEncoder.encodeLines(DisplayTextEncoder.promptLines(prompt.getKey())));
            }
        }
    }

    public void setStateWithInformation(CardProcessDetailsState state, CardProcessDetailsStateDetails details, String[] information) {
        // Passing null clears any error left by an earlier fail call.
        setState(state, details, information, null);
        notifyStatusChanged();
    }

    /**
     * Writes all four fields without notifying; a caller that needs listeners to see the change
     * must notify itself, as fail does.
     */
    public void setState(CardProcessDetailsState state, CardProcessDetailsStateDetails details, String[] information, MposError error) {
        this.details.setState(state);
        this.details.setStateDetails(details);
        this.details.setInformation(information);
        this.details.setError(error);
    }

    public void updateStateDetails(CardProcessDetailsStateDetails details) {
        // Example: CONNECTING_TO_ACCESSORY_UPDATING gives the coarse state CONNECTING_TO_ACCESSORY
        // and, through setStateWithPrompt, the accessory-updating prompt.
        setStateWithPrompt(ProcessStateMapper.cardState(details), details);
    }

    public void complete() {
        Log.d(logTag, "completing:" + this.getDetails().getState() + "::" + this.getDetails().getStateDetails() + " information=" + Arrays.toString(this.getDetails().getInformation()));

        // Sends the same kind of copy as status changes, so later calls on this tracker cannot
        // alter the completed details the listener receives.
        final CardProcessDetails snapshot = new DefaultCardProcessDetails(details);
        eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(cardProcess, snapshot);
            }
        });

    }
}
