/*
 * Static helpers that payment workflows use to show text, adjust card data, fill receipts and read
 * the verification outcome. Each of the two text display methods localizes a prompt twice. The
 * first copy uses the global locale and the fixed value 40 and is posted on the shared bus. The
 * second uses the accessory's own locale and line width and is sent to the accessory, whose
 * completion is reported back with the original prompt. The other helpers read or modify the
 * PaymentDetails, ReceiptDetails and DefaultTransaction objects passed in and keep no state of
 * their own.
 */
package io.mpos.quickchip;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.internal.receipts.model.ReceiptDetails;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.helper.Log;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.emv.TagTransactionStatusInformation;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Arrays;

public class PaymentWorkflowHelper {

    /**
     * Builds the PIN entry lines from the PIN information, the global locale and the value 40, and
     * only posts them on the bus as a PIN display update; unlike the text helpers below, it sends
     * nothing to the accessory.
     */
    public static void displayPinEntryText(PaymentAccessory paymentAccessory, PinInformation mPinInformation) {
        String[] pinText = DefaultPinInformation.constructPINEntryText(mPinInformation,
                40, AbstractProvider.sLocale);
        BusProvider.getInstance().post(
                new AccessoryDisplayedTextUpdateBusEvent(pinText, DisplayUpdateType.PIN,
                        new DefaultPINDisplayUpdateSupport(paymentAccessory, mPinInformation)));
    }

    /**
     * Shows a prompt combined with the localized transaction status. As a synchronized static
     * method it shares the class lock with displayLocalizedText, so calls to the two are
     * serialized. A null accessory means nothing is posted or sent and the listener is never
     * called. Example: prompt REMOVE_CARD_WITH_STATUS, isRefund true and a code other than NONE
     * looks up the status string with _REFUND appended, while code NONE or any other prompt uses
     * the plain status string.
     */
    public synchronized static void displayTransactionStatusText(PaymentAccessory paymentAccessory,
                                                                 final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> accessoryListener,
                                                                 final LocalizationPrompt prompt, TransactionStatusDetailsCodes statusDetailsCode, boolean isRefund) {
        if (paymentAccessory != null) {
            String transactionState = new DTOConversionHelper().createTransactionStatusDetailsCodeString(statusDetailsCode);
            // status prompts of refunds use the refund variant of the status text
            if (isStatusPrompt(prompt) && isRefund && statusDetailsCode != TransactionStatusDetailsCodes.NONE) {
                transactionState += "_REFUND";
            }
            // Localization runs in two steps. The status key is turned into centered lines first,
            // and that array is then passed as the replacement strings for the prompt, so the
            // status text ends up inside the prompt's text.
            String[] forDisplayLocalized = LocalizationServer.getInstance().getCenteredLocalizationArray(
                    AbstractProvider.sLocale, 40, transactionState);
            forDisplayLocalized = LocalizationServer.getInstance().getCenteredLocalizationArray(
                    AbstractProvider.sLocale, 40, prompt, forDisplayLocalized);
            // The bus copy is built from the global locale and the value 40. The accessory copy
            // below is rebuilt from the accessory's locale and line width, so the two can differ
            // in language and wrapping.
            BusProvider.getInstance().post(
                    new AccessoryDisplayedTextUpdateBusEvent(forDisplayLocalized, DisplayUpdateType.TEXT,
                            new DefaultDisplayUpdateSupport(paymentAccessory)));
            int lineWidth = paymentAccessory.getDisplayModule().getLineWidth();
            String[] displayTextForAccessory = LocalizationServer.getInstance().getCenteredLocalizationArray(
                    paymentAccessory.getLocale(), lineWidth, transactionState);
            displayTextForAccessory = LocalizationServer.getInstance().getCenteredLocalizationArray(
                    paymentAccessory.getLocale(), lineWidth, prompt, displayTextForAccessory);
            Log.d("PaymentWorkflowHelper", "Displaying Accessory Text: " + Arrays.toString(displayTextForAccessory));
            // The accessory reports back the displayed lines, but the caller's listener receives
            // the captured prompt instead; failures are passed through unchanged.
            paymentAccessory.displayText(new GenericOperationSuccessFailureListener<Accessory, String[]>() {
                @Override
                public void onOperationSuccess(Accessory objectReference, String[] result) {
                    accessoryListener.onOperationSuccess(objectReference, prompt);
                }

                @Override
                public void onOperationFailure(Accessory objectReference, MposError error) {
                    accessoryListener.onOperationFailure(objectReference, error);
                }
            }, displayTextForAccessory);
        }
    }

    /**
     * Same two-target flow as displayTransactionStatusText, but for a prompt with explicit
     * replacement strings, localized in one step and with no refund variant. A null accessory
     * makes it a no-op that never calls the listener.
     */
    public synchronized static void displayLocalizedText(PaymentAccessory paymentAccessory,
                                                        final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> accessoryListener,
                                                        final LocalizationPrompt prompt, String... replacementStrings) {
        if (paymentAccessory != null) {
            String[] forDisplayLocalized = LocalizationServer.getInstance().getCenteredLocalizationArray(
                    AbstractProvider.sLocale, 40, prompt, replacementStrings);
            BusProvider.getInstance().post(
                    new AccessoryDisplayedTextUpdateBusEvent(forDisplayLocalized, DisplayUpdateType.TEXT,
                            new DefaultDisplayUpdateSupport(paymentAccessory)));
            int lineWidth = paymentAccessory.getDisplayModule().getLineWidth();
            String[] displayTextForAccessory = LocalizationServer.getInstance().getCenteredLocalizationArray(
                    paymentAccessory.getLocale(), lineWidth, prompt, replacementStrings);
            Log.d("PaymentWorkflowHelper", "Displaying Accessory Text: " + Arrays.toString(displayTextForAccessory));
            paymentAccessory.displayText(new GenericOperationSuccessFailureListener<Accessory, String[]>() {
                @Override
                public void onOperationSuccess(Accessory objectReference, String[] result) {
                    accessoryListener.onOperationSuccess(objectReference, prompt);
                }

                @Override
                public void onOperationFailure(Accessory objectReference, MposError error) {
                    accessoryListener.onOperationFailure(objectReference, error);
                }
            }, displayTextForAccessory);
        }
    }

    // Visa family contactless: adds an all-zero TVR tag to the ARQC data when it is missing
    public static void ensureArqcTag(PaymentDetails paymentDetails) {
        if ((paymentDetails.getSource() == PaymentDetailsSource.NFC_ICC || paymentDetails.getSource() == PaymentDetailsSource.NFC_MAGSTRIPE)
                && paymentDetails.getScheme() != null && paymentDetails.getScheme().isVisaFamily()) {
            // The wrapper exposes the ICC data of the given PaymentDetails, and the extended ARQC
            // data is written back through setDataArqc. An ARQC that already holds the
            // verification results tag is left as is, and other sources or a null or
            // non-Visa-family scheme are not touched.
            PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
            if (TLVHelper.findFirstItemInArray(TagTerminalVerificationResults.TAG_BYTES, paymentDetailsIccWrapper.getDataArqc()) == null) {
                PrimitiveTlv tvrTag = new PrimitiveTlv(TagTerminalVerificationResults.TAG_BYTES, ByteHelper.fromHexString("0000000000"));
                paymentDetailsIccWrapper.setDataArqc(TLVHelper.getExtendedWithTlvObject(paymentDetailsIccWrapper.getDataArqc(), tvrTag));
            }
        }
    }

    /**
     * Copies status information, verification results and authorisation code from the action
     * result into the receipt details, matching each PrimitiveTlv by tag. Other objects and tags
     * are skipped, and a repeated tag overwrites the earlier value. A null result leaves the
     * receipt untouched, application fields included.
     */
    public static void populateReceiptDetails(Object[] transactionActionResult, DefaultTransaction transactionInProgress) {
        if (transactionActionResult != null) {
            ReceiptDetails receiptDetails = transactionInProgress.getReceiptDetails();
            for (Object tlvObject : transactionActionResult) {
                if (tlvObject instanceof PrimitiveTlv) {
                    PrimitiveTlv tlv = (PrimitiveTlv) tlvObject;
                    if (tlv.hasThisTag(TagTransactionStatusInformation.TAG_BYTES)) {
                        receiptDetails.setTransactionStatusInformation(TagTransactionStatusInformation.wrap(tlv).getValueAsString());
                    } else if (tlv.hasThisTag(TagTerminalVerificationResults.TAG_BYTES)) {
                        receiptDetails.setTerminalVerificationResult(TagTerminalVerificationResults.wrap(tlv).getValueAsString());
                    } else if (tlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
                        receiptDetails.setAuthorizationCode(TagAuthorisationResponseCode.wrap(tlv).getValueAsString());
                    }
                }
            }
            // Application label and hex application identifier come from the transaction's payment
            // details, not from the action result, and are set even when no tag matched.
            PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(transactionInProgress.getPaymentDetails());
            receiptDetails.setApplicationLabel(iccWrapper.getApplicationName());
            receiptDetails.setApplicationId(ByteHelper.toHexShortString(iccWrapper.getApplicationIdentifier()));
        }
    }

    /**
     * The accessory must be an AbstractPaymentAccessory, or the cast throws ClassCastException;
     * only the READY PIN state counts.
     */
    public static boolean isPinStateReady(PaymentAccessory paymentAccessory) {
        return ((AbstractPaymentAccessory) paymentAccessory).getEncryptionDetails().getPinState() == EncryptionDetailsState.READY;
    }

    /**
     * Only these two prompts carry status text, so only they get the refund variant in
     * displayTransactionStatusText.
     */
    private static boolean isStatusPrompt(LocalizationPrompt prompt) {
        return prompt == LocalizationPrompt.COMPLETED_WITH_STATUS || prompt == LocalizationPrompt.REMOVE_CARD_WITH_STATUS;
    }

    /**
     * PIN_AND_SIGNATURE counts for both checks; for example SIGNATURE gives false here and true in
     * requiresSignature. The payment details must be DefaultPaymentDetails for the cast to
     * succeed.
     */
    public static boolean requiresPin(DefaultTransaction transaction) {
        switch ((((DefaultPaymentDetails) transaction.getPaymentDetails())).getCustomerVerification()) {
            case PIN:
            case PIN_AND_SIGNATURE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Mirror of requiresPin for the signature cases, with the same cast precondition.
     */
    public static boolean requiresSignature(DefaultTransaction transaction) {
        switch ((((DefaultPaymentDetails) transaction.getPaymentDetails())).getCustomerVerification()) {
            case SIGNATURE:
            case PIN_AND_SIGNATURE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isCustomerIdentificationRequired(DefaultTransaction transaction) {
        return transaction.isCustomerIdentificationRequired();
    }
}
