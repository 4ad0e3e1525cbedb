/*
 * Translates the detailed state of accessory, card, printing and transaction processes into two
 * results: the coarse state reported to callers and the localized prompt shown to the user. Each
 * method is a static switch over one enum with no shared state. In the card and printing trackers,
 * updateStateDetails takes the state from the state method, and setStateWithPrompt then looks up
 * the prompt for the same detail. A NONE prompt makes those trackers skip the update entirely.
 * Passing null to any method throws NullPointerException, as a Java switch on an enum does.
 */
package io.mpos.process.core;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

public class ProcessStateMapper {
    /**
     * Several details share one prompt. Both sending details give the sending prompt, and all
     * three failure details give the same failed prompt, so the paper or cover cause can only be
     * seen in the detail itself. INITIALIZED and any unlisted constant give NONE, which turns
     * PrintingProcessStateTracker.setStateWithPrompt into a no-op.
     */
    public static LocalizationPrompt printingPrompt(PrintingProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case FETCHING_TRANSACTION:
                return LocalizationPrompt.PROVIDER_TRANSACTION_QUERYING;
            case CONNECTING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING_PRINTER;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_PRINTER;
            case SENDING_CHECKING_PRINTER_STATE:
            case SENDING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENDING;
            case SENT_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENT;
            case ABORTED:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_ABORTED;
            case FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT:
            case FAILED_PRINTER_ERROR_COVER_OPEN:
            case FAILED:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_FAILED;
            default:
                return LocalizationPrompt.NONE;
        }
    }

    /**
     * The refund flag picks the refund variant only for the processing group and for the outcomes
     * APPROVED, DECLINED, ABORTED, FAILED and INCONCLUSIVE. For example, APPROVED with refund true
     * gives PROVIDER_APPROVED_REFUND, and with false gives PROVIDER_APPROVED. Connection and
     * preparation prompts are the same either way.
     */
    public static LocalizationPrompt transactionPrompt(TransactionProcessDetailsStateDetails details, boolean refund) {
        switch (details) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return LocalizationPrompt.PROVIDER_COMPONENT_TIPPING_ASKING_FOR_TIP;
            case INITIALIZING_TRANSACTION_REGISTERING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_REGISTERING;
            case INITIALIZING_TRANSACTION_QUERYING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_QUERYING;
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONFIGURING_CONNECTION_LINK;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case PROCESSING:
            case PROCESSING_ACTION_REQUIRED:
            case PROCESSING_COMPLETED:
                // All three processing details show the same processing text and differ only by
                // the refund flag.
                return refund ? LocalizationPrompt.PROCESSING_REFUND : LocalizationPrompt.PROCESSING_TRANSACTION;
            // No prompt while waiting for a PIN or for card presentation, although
            // transactionState still reports PROCESSING and WAITING_FOR_CARD_PRESENTATION for
            // these details.
            case PROCESSING_WAITING_FOR_PIN:
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return LocalizationPrompt.NONE;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return LocalizationPrompt.REMOVE_CARD_WITH_STATUS;
            case NOT_REFUNDABLE:
                return LocalizationPrompt.PROVIDER_NOT_REFUNDABLE;
            case APPROVED:
                return refund ? LocalizationPrompt.PROVIDER_APPROVED_REFUND : LocalizationPrompt.PROVIDER_APPROVED;
            case DECLINED:
                return refund ? LocalizationPrompt.PROVIDER_DECLINED_REFUND : LocalizationPrompt.PROVIDER_DECLINED;
            case ABORTED:
                return refund ? LocalizationPrompt.PROVIDER_ABORTED_REFUND : LocalizationPrompt.PROVIDER_ABORTED;
            case FAILED:
                return refund ? LocalizationPrompt.PROVIDER_FAILED_REFUND : LocalizationPrompt.PROVIDER_FAILED;
            case INCONCLUSIVE:
                return refund ? LocalizationPrompt.PROVIDER_INCONCLUSIVE_REFUND : LocalizationPrompt.PROVIDER_INCONCLUSIVE;
            default:
                return LocalizationPrompt.NONE;
        }
    }

    /**
     * Both connecting details give CONNECTING_TO_ACCESSORY. Checking, updating and provisioning
     * all give UPDATING_ACCESSORY. Unlisted constants fall back to CREATED, the same as
     * INITIALIZED.
     */
    public static AccessoryProcessDetailsState accessoryState(AccessoryProcessDetailsStateDetails details){
        switch (details){
            case INITIALIZED:
                return AccessoryProcessDetailsState.CREATED;
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_RETRYING:
                return AccessoryProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case CHECKING_FOR_UPDATE:
            case UPDATING_ACCESSORY:
            case PROVISIONING_ACCESSORY:
                return AccessoryProcessDetailsState.UPDATING_ACCESSORY;
            case DISCONNECTING_FROM_ACCESSORY:
                return AccessoryProcessDetailsState.DISCONNECTING_FROM_ACCESSORY;
            case COMPLETED:
                return AccessoryProcessDetailsState.COMPLETED;
            case ABORTED:
                return AccessoryProcessDetailsState.ABORTED;
            case FAILED:
                return AccessoryProcessDetailsState.FAILED;
            default:
                return AccessoryProcessDetailsState.CREATED;
        }
    }

    /**
     * Four connecting details collapse to CONNECTING_TO_ACCESSORY
     * (CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE, for example), while cardPrompt still tells
     * them apart. Unlisted constants give CREATED.
     */
    public static CardProcessDetailsState cardState(CardProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return CardProcessDetailsState.CREATED;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return CardProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case WAITING_FOR_CARD_PRESENTATION:
                return CardProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
            case COMPLETED:
                return CardProcessDetailsState.COMPLETED;
            case FAILED:
                return CardProcessDetailsState.FAILED;
            case ABORTED:
                return CardProcessDetailsState.ABORTED;
            default:
                return CardProcessDetailsState.CREATED;
        }
    }

    /**
     * PROCESSING_WAITING_FOR_PIN counts as PROCESSING, while card presentation and card removal
     * each get a coarse state of their own.
     */
    public static TransactionProcessDetailsState transactionState(TransactionProcessDetailsStateDetails details) {
        switch (details){
            case INITIALIZED:
                return TransactionProcessDetailsState.CREATED;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return TransactionProcessDetailsState.PREPARING;
            case INITIALIZING_TRANSACTION_REGISTERING:
            case INITIALIZING_TRANSACTION_QUERYING:
                return TransactionProcessDetailsState.INITIALIZING_TRANSACTION;
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
            case CONNECTING_TO_ACCESSORY_UPDATING:
            case CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case PROCESSING:
            case PROCESSING_ACTION_REQUIRED:
            case PROCESSING_COMPLETED:
            case PROCESSING_WAITING_FOR_PIN:
                return TransactionProcessDetailsState.PROCESSING;
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
            case NOT_REFUNDABLE:
                return TransactionProcessDetailsState.NOT_REFUNDABLE;
            case APPROVED:
                return TransactionProcessDetailsState.APPROVED;
            case DECLINED:
                return TransactionProcessDetailsState.DECLINED;
            case ABORTED:
                return TransactionProcessDetailsState.ABORTED;
            case FAILED:
                return TransactionProcessDetailsState.FAILED;
            case INCONCLUSIVE:
                return TransactionProcessDetailsState.INCONCLUSIVE;

            // Unlike the other state methods, an unlisted constant falls back to PROCESSING, not
            // CREATED.
            default:
                return TransactionProcessDetailsState.PROCESSING;
        }
    }

    /**
     * CONNECTING_TO_ACCESSORY_RETRYING shows the waiting-for-reader prompt, and
     * PROVISIONING_ACCESSORY shares the checking-for-update prompt. The outcome details use the
     * generic COMPLETED, ABORTED and FAILED prompts, with no accessory-specific text.
     */
    public static LocalizationPrompt accessoryPrompt(AccessoryProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_RETRYING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case CHECKING_FOR_UPDATE:
            case PROVISIONING_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case UPDATING_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case DISCONNECTING_FROM_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_DISCONNECTING;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            case FAILED:
                return LocalizationPrompt.FAILED;
            default:
                return LocalizationPrompt.NONE;
        }
    }

    /**
     * CardProcessStateTracker uses this both for ordinary updates and in fail, which always looks
     * up FAILED. WAITING_FOR_CARD_PRESENTATION gives SWIPE_CARD_WITHOUT_AMOUNT. INITIALIZED and
     * unlisted constants give NONE, so no update is posted for them.
     */
    public static LocalizationPrompt cardPrompt(CardProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case WAITING_FOR_CARD_PRESENTATION:
                return LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
            case FAILED:
                return LocalizationPrompt.FAILED;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            default:
                return LocalizationPrompt.NONE;
        }
    }

    /**
     * Groups details the same way printingPrompt does. For example,
     * CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER gives CONNECTING_TO_PRINTER, and both
     * printer-error details give FAILED. Unlisted constants give CREATED.
     */
    public static PrintingProcessDetailsState printingState(PrintingProcessDetailsStateDetails details) {
        switch (details) {
            case INITIALIZED:
                return PrintingProcessDetailsState.CREATED;
            case FETCHING_TRANSACTION:
                return PrintingProcessDetailsState.FETCHING_TRANSACTION;
            case CONNECTING_TO_PRINTER:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return PrintingProcessDetailsState.CONNECTING_TO_PRINTER;
            case SENDING_CHECKING_PRINTER_STATE:
            case SENDING_TO_PRINTER:
                return PrintingProcessDetailsState.SENDING_TO_PRINTER;
            case SENT_TO_PRINTER:
                return PrintingProcessDetailsState.SENT_TO_PRINTER;
            case ABORTED:
                return PrintingProcessDetailsState.ABORTED;
            case FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT:
            case FAILED_PRINTER_ERROR_COVER_OPEN:
            case FAILED:
                return PrintingProcessDetailsState.FAILED;
            default:
                return PrintingProcessDetailsState.CREATED;
        }
    }
}
