/*
 * Answers card-processing requests with fixed card data and timed listener callbacks, all steered
 * by the shared MockConfigurationImpl singleton (card source, scheme, behavior, options and
 * delays). A transaction begins in startTransaction or startNFCTransaction, which store the
 * listener in transactionListener. startTransaction either offers two applications for selection,
 * resumed later through continueTransactionWithAppSelection, or goes straight to
 * processCardTransaction. processCardTransaction fills the payment details, may run the scripted
 * PIN sequence in handlePinEntry, and then, on a background task, reports decline, cancel,
 * failure, identification or a request for online authorization.
 * continueTransactionWithOnlineAuthorization then reports approval or decline to the same stored
 * listener, so both steps rely on that one field.
 */
package io.mpos.mock.accessories.cardprocessing;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.mock.MockConfiguration;
import io.mpos.core.mock.MockConfigurationImpl;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

public class MockCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Holds the listener of the transaction most recently started through startTransaction or
     * startNFCTransaction. processCardTransaction and continueTransactionWithOnlineAuthorization
     * report outcomes here rather than to their own parameters, so each report reaches whichever
     * listener was stored last. When it is null, their background work only waits and returns.
     */
    CardProcessingStartTransactionListener transactionListener;

    /**
     * mAccessory, which every callback below passes along, is not declared in this class and comes
     * from AbstractCardProcessingModule.
     */
    public MockCardProcessingModule(PaymentAccessory accessoryCallback) {
        super(accessoryCallback);
    }

    /**
     * Builds a new DefaultPaymentDetails for the given source with constant ICC data. The
     * configured scheme picks the data set: MASTERCARD gets one set, and any other value, null
     * included, gets the VISA set. Setters on iccWrapper act on the paymentDetails object it was
     * built around.
     */
    private DefaultPaymentDetails createPaymentDetails(PaymentDetailsSource source) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(source);

        IccInformation iccInformation = new IccInformation();
        // The sequence number and expiration date are the same for both schemes.
        iccInformation.setCardSequenceNumber("2");
        iccInformation.setExpirationDate("200606");

        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        iccWrapper.setIccInformation(iccInformation);
        if (MockConfigurationImpl.getInstance().getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
            paymentDetails.setScheme(PaymentDetailsScheme.MASTERCARD);
            iccWrapper.setApplicationName("Mocked MasterCard");
            iccWrapper.setApplicationIdentifier(EnDecodeHelper.toHex("a0000000041010"));
            iccInformation.setMaskedAccountNumber("541333******0045");
            iccInformation.setSredData("0de70cc437d4a3b263af9b3b51203bf7dcf31a37279ee329");
            iccInformation.setSredKSN("ffff9900022222e00265");
            // The ARQC tag list is parsed from one constant hex string, so it never reflects the
            // transaction's amount or currency.
            iccWrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("9F2701809F360200199F2608C9963104653807E69F3901059F4104000000515F3401039F10120210A0000F240000420300000000000000FF9F37042B4B2523950500000480009A031405149F21031034319C01005F2A020978820258009F1A0202769F34034203009F3303E040C89F3501229F1E0831323334353637388408A0000000041010029F090200029B02E8009F0607A00000000410109F02060000000010009F03060000000000009F120A4D6173746572436172645F25030401015F280200569F4502DAC09F0E0500000000009F0F05F870A498009F0D05FC50A000009F4005F000F0A0019F160F2020202020202020202020202020205F20104D54495030382D32204D4344203930415F2D06656E646566729F080200025F3601025F300202018E1C0000000000000000410342031E031F00000000000000000000000000")));
        } else {
            paymentDetails.setScheme(PaymentDetailsScheme.VISA);
            iccWrapper.setApplicationName("Mocked VISA");
            iccWrapper.setApplicationIdentifier(EnDecodeHelper.toHex("A0000000031010"));
            iccInformation.setMaskedAccountNumber("476173******0119");
            iccInformation.setSredData("8738ccd2aa71b0766d77a23f833bd9ede284304c68ff91f0");
            iccInformation.setSredKSN("ffff9900022222e0025f");
            iccWrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("9F2701809F360200729F2608A396CC549D69B3DB9F3901059F41040000004F5F3401019F100706010A03A000009F3704B713B895950500000480009A031405149F21031015039C01005F2A02097882025C009F1A0202769F34030203009F3303E040C89F3501229F1E0831323334353637388407A00000000310109F0902008C9B02E8009F0607A00000000310109F02060000000010009F03060000000000009F120F4352454449544F20444520564953415F25030907015F280208409F4502DAC59F0E0500100000009F0F05F0400098009F0D05F0400088009F4005F000F0A0019F160F2020202020202020202020202020205F201A56495341204143515549524552205445535420434152442030319F0802008C5F3601025F300202018E1C00000000000000001E0302031F000000000000000000000000000000")));
        }

        return paymentDetails;
    }

    /**
     * Returns constant track data and its encrypted fields per scheme, with the same split as
     * createPaymentDetails: MASTERCARD, or anything else. Each call builds a new object, so every
     * detection hands its listener a separate instance.
     */
    private MagstripeInformation createMagstripeInformation(PaymentDetailsScheme paymentDetailsScheme) {
        MagstripeInformation mstripeInfo;
        if (paymentDetailsScheme == PaymentDetailsScheme.MASTERCARD) {
            mstripeInfo = new MagstripeInformation(";510000*********0069=1412101085130111?<");
            mstripeInfo.setSredData("bb1380f00f839e062bfa1c47c0e9bb790ba11520bb29b0cd04acff8a6078dc1dbee66ddcefb2308caa8ff0812d864d9d");
            mstripeInfo.setSredKSN("ffff0203d1daa400000d");
        } else {
            mstripeInfo = new MagstripeInformation(";476173XXXXXX0671=15121011350607689?6");
            mstripeInfo.setSredData("9ad308d38b76c96276e5630d4031c4fe51bebe68621100aa7cb7e684aa0d559c5b4c3e3edbe66635");
            mstripeInfo.setSredKSN("ffff0203d1daa4000009");
        }
        return mstripeInfo;
    }

    /**
     * Routes a PIN display update. A non-null listener receives pinUpdate directly. Otherwise an
     * AccessoryDisplayedTextUpdateBusEvent of type PIN is posted on the shared bus, which is the
     * path requestPIN takes because it passes null.
     */
    private void showPinUpdate(PaymentAccessory paymentAccessory, Transaction transaction, PinInformation pinInformation,
                               String[] pinDisplayText, CardProcessingStartTransactionListener callback) {
        if (callback != null) {
            // The cast needs a DefaultTransaction at runtime, otherwise it throws
            // ClassCastException; each caller in this class passes one.
            callback.pinUpdate(mAccessory, (DefaultTransaction) transaction, pinInformation, pinDisplayText);
        } else {
            AccessoryDisplayedTextUpdateBusEvent event = new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(mAccessory,
                    pinInformation));
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Attaches payment details, then either leaves the transaction to handlePinEntry or schedules
     * the outcome in the background. handlePinEntry runs on the caller's thread and sleeps between
     * updates. For example, PIN_ASK_OK alone sends STARTED, five UPDATED steps 30 ms apart (about
     * 150 ms of blocking), then COMPLETED, and returns false so the background step below still
     * runs.
     */
    private void processCardTransaction(final DefaultTransaction transaction, PaymentDetailsSource source, boolean processPin) {
        // Payment details are replaced on each call, so a repeated call drops whatever an earlier
        // one attached.
        transaction.setPaymentDetails(createPaymentDetails(source));

        final MockConfiguration configuration = MockConfigurationImpl.getInstance();

        // When processPin is false, PIN handling is skipped. When handlePinEntry returns true, it
        // has already sent a cancel or scheduled a decline, so scheduling another outcome here
        // would report the transaction twice.
        if (processPin && handlePinEntry(transaction, transactionListener)) {
            return;
        }

        // The outcome is decided on a Bolts background thread only after the configured long
        // delay.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                if (transactionListener != null) {
                    try {
                        // An interrupted sleep is only printed, and the flow goes on as if the
                        // delay had finished.
                        Thread.sleep(configuration.getDelayLong());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Behaviors are checked in this order: DECLINE_OFFLINE, ABORT, ERROR. Any
                    // other behavior, DECLINE_ONLINE included, takes the success branch here, and
                    // DECLINE_ONLINE only takes effect later in
                    // continueTransactionWithOnlineAuthorization.
                    if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.DECLINE_OFFLINE)) {
                        // The status is set before the listener is called, so declined() already
                        // sees DECLINED status and the AAC data.
                        declineTransaction(transaction, TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                        transactionListener.declined(mAccessory, transaction);
                    } else if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.ABORT)) {
                        transactionListener.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);
                    } else if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.ERROR)) {
                        transactionListener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                    } else {
                        // ASK_SIGNATURE overwrites any verification that handlePinEntry chose. For
                        // example, ONLINE_PIN plus ASK_SIGNATURE first sets PIN_ONLINE, then ends
                        // as SIGNATURE.
                        if (configuration.getPaymentAccessoryOptions().contains(MockConfiguration.PaymentAccessoryOptions.ASK_SIGNATURE)) {
                            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                        }
                        // The listener chooses the path. True leads to onlineAuthorization, which
                        // in this module is answered by
                        // continueTransactionWithOnlineAuthorization. False ends the flow with
                        // identified().
                        if (transactionListener.continueAfterIdentification(mAccessory, transaction)) {
                            transactionListener.onlineAuthorization(mAccessory, transaction);
                        } else {
                            transactionListener.identified(mAccessory, transaction);
                        }
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    transactionListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
                }
                return null;
            }
        });
    }

    /**
     * Sets DECLINED with the given code and empty strings for the other two detail fields. It then
     * attaches a short fixed TLV list as AAC data to the current payment details.
     */
    private void declineTransaction(DefaultTransaction transaction, TransactionStatusDetailsCodes statusCode) {
        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.setStatusDetails(new DefaultTransactionStatusDetails(statusCode, "", ""));
        // Wraps whatever payment details the transaction holds now, so it must run after
        // processCardTransaction has set them, as both callers do.
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        iccWrapper.setDataAac(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("8a0101")));
    }

    /**
     * Sends retries + 1 UPDATED updates with counts 0 through retries, 30 ms apart, on the calling
     * thread. With retries = 4 that is five updates and about 150 ms of blocking. A null callback
     * sends them to the bus instead, through showPinUpdate.
     */
    private void showPinRetries(Transaction transaction, CardProcessingStartTransactionListener callback, int retries) {
        // The bound is inclusive, which is why 2 yields three updates and 4 yields five.
        for (int i = 0; i <= retries; i++) {
            DefaultPinInformation pinInformation = new DefaultPinInformation(
                    PinInformationStatus.UPDATED, i);
            final String[] pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation,
                    mAccessory.getDisplayModule().getLineWidth(),
                    mAccessory.getLocale());
            showPinUpdate(mAccessory, transaction, pinInformation, pinDisplayText, callback);

            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns true when the PIN flow has already finished the transaction.
    private boolean handlePinEntry(final DefaultTransaction transaction, final CardProcessingStartTransactionListener callback) {
        // The PIN script runs only when PIN_ASK_OK, PIN_WRONG or ONLINE_PIN is set. Otherwise the
        // method falls through to return false without touching the transaction.
        EnumSet<MockConfiguration.PaymentAccessoryOptions> paymentAccessoryOptions = MockConfigurationImpl.getInstance().getPaymentAccessoryOptions();
        if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_ASK_OK) ||
                paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_WRONG) ||
                paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN)) {

            // When both an offline option and ONLINE_PIN are set, ONLINE_PIN decides the
            // verification method.
            PaymentDetailsCustomerVerificationDetailed verificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
            if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN)) {
                verificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
            }

            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(verificationDetailed);

            DefaultPinInformation pinInformation = new DefaultPinInformation(PinInformationStatus.STARTED, 0);
            String[] pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation,
                    mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
            // Unlike showPinUpdate, this line has no bus fallback, so it needs a non-null
            // callback.
            callback.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);

            // PIN_LAST_TRY or PIN_RETRY adds a first round of five counted updates followed by a
            // status update. If both are set, PIN_RETRY wins and the status is INCORRECT rather
            // than LAST_TRY.
            if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_LAST_TRY) ||
                paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_RETRY)) {
                showPinRetries(transaction, callback, 4);
                PinInformationStatus tryStatus = PinInformationStatus.LAST_TRY;
                if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_RETRY)) {
                    tryStatus = PinInformationStatus.INCORRECT;
                }
                pinInformation = new DefaultPinInformation(tryStatus, 0);
                pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation,
                        mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
                callback.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);
            }

            // ABORT is checked only after the start update and any retry round. It sends three
            // more updates (counts 0 to 2), then a synchronous cancel. Returning true keeps
            // processCardTransaction from scheduling a second outcome.
            if (MockConfiguration.PaymentAccessoryBehavior.ABORT == MockConfigurationImpl.getInstance().getPaymentAccessoryBehavior()) {
                showPinRetries(transaction, callback, 2);
                callback.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);
                return true;
            }

            // Every path that is not aborted reaches this second round of five updates before the
            // result is decided.
            showPinRetries(transaction, callback, 4);

            // The checks are ordered. ONLINE_PIN returns false at once, with no completion update,
            // and processing continues online. PIN_ASK_OK comes next, sends COMPLETED with count
            // 4, and also continues.
            if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN)) {
                return false;
            } else if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_ASK_OK)) {
                pinInformation = new DefaultPinInformation(PinInformationStatus.COMPLETED, 4);
                pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation,
                        mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
                callback.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);

                return false; // continue
            }

            // Reaching this point means PIN_WRONG is set, because the other two entry options have
            // already returned above.
            if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_WRONG)) {
                pinInformation = new DefaultPinInformation(PinInformationStatus.INCORRECT, 4);
                pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation,
                        mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
                callback.pinUpdate(mAccessory, transaction, pinInformation, pinDisplayText);
            }

            // The transaction is marked declined synchronously, before this method returns, so the
            // declined state exists before the delayed callback arrives.
            declineTransaction(transaction, TransactionStatusDetailsCodes.DECLINED_PIN_WRONG);

            // The declined callback comes after the long delay on a background thread, while the
            // caller has already been told the flow is finished.
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        Thread.sleep(MockConfigurationImpl.getInstance().getDelayLong());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    callback.declined(mAccessory, transaction);
                    return null;
                }

            });
            // True tells processCardTransaction that the outcome is already decided.
            return true;
        }


        // No PIN option is set, so the caller goes on with the normal outcome.
        return false;
    }

    @Override
    public void abortTransaction(DefaultTransaction transaction, CardProcessingAbortTransactionListener listener) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "DefaultTransaction aborted"));
        }
    }

    @Override
    public void continueTransactionWithAppSelection(final DefaultTransaction transaction, ApplicationInformation applicationInformation, final GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> listener) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                if (listener != null) {
                    listener.onOperationSuccess(mAccessory, null);
                }
                return null;
            }
        });

        // This always continues as ICC with PIN handling and reports to the stored
        // transactionListener, not to this method's listener.
        processCardTransaction(transaction, PaymentDetailsSource.ICC, true);
    }

    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction, final boolean performPinEntry, final CardProcessingContinueTransactionListener listener) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                if (listener != null) {
                    listener.success(mAccessory, transaction);
                }

                MockConfiguration configuration = MockConfigurationImpl.getInstance();

                if (transactionListener != null) {
                    try {
                        Thread.sleep(configuration.getDelayLong());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // QUICK_CHIP declines even when the behavior would otherwise approve.
                    if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.DECLINE_ONLINE) ||
                            configuration.getProcessingWorkflowBehaviors().contains(MockConfiguration.ProcessingWorkflowBehavior.QUICK_CHIP)) {
                        declineTransaction(transaction, TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                        transactionListener.declined(mAccessory, transaction);
                    } else {
                        transactionListener.approved(mAccessory, transaction);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    transactionListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
                }
                return null;
            }
        });
    }

    @Override
    public void detectCardOnInterface(final EnumSet<ActiveInterface> possibleInterfaces,
                                      boolean requestCardInsertion, final CardProcessingDetectCardListener listener) {

        final MockConfiguration configuration = MockConfigurationImpl.getInstance();
        if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
            if (possibleInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws InterruptedException {
                        Thread.sleep(configuration.getDelayLong());
                        listener.success(mAccessory, CardType.MAGSTRIPE, createMagstripeInformation(configuration.getPaymentDetailsScheme()));
                        return null;
                    }
                });
            }
        }
        else {
            if (possibleInterfaces.contains(ActiveInterface.ICC)) {
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws InterruptedException {
                        Thread.sleep(configuration.getDelayLong());
                        listener.success(mAccessory, CardType.EMV, null);
                        return null;
                    }
                });
            }

        }
    }


    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener removeCardListener) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    Thread.sleep(MockConfigurationImpl.getInstance().getDelayShort());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (removeCardListener != null) {
                    removeCardListener.success(mAccessory);
                }
                return null;
            }
        });
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction, boolean bypassAllowed, final CardProcessingRequestPINListener callback) {
        EnumSet<MockConfiguration.PaymentAccessoryOptions> paymentAccessoryOptions = MockConfigurationImpl.getInstance().getPaymentAccessoryOptions();
        if (MockConfiguration.PaymentAccessoryBehavior.ABORT == MockConfigurationImpl.getInstance().getPaymentAccessoryBehavior()) {
            callback.cancel(mAccessory, transaction);
        } else if (paymentAccessoryOptions.contains(MockConfiguration.PaymentAccessoryOptions.PIN_BYPASS)) {
            DefaultPinInformation pinInformation = new DefaultPinInformation(PinInformationStatus.UPDATED, 0);
            String[] pinDisplayText = DefaultPinInformation.constructPINEntryText(pinInformation,
                    mAccessory.getDisplayModule().getLineWidth(),
                    mAccessory.getLocale());
            // Passing null makes showPinUpdate post this update on the bus.
            showPinUpdate(mAccessory, transaction, pinInformation, pinDisplayText, null);

            try {
                // The pause before bypass blocks the caller for the configured short delay.
                Thread.sleep(MockConfigurationImpl.getInstance().getDelayShort());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            callback.bypass(mAccessory, transaction);
        } else {
            showPinRetries(transaction, null, 4);
            byte[] pinBlock = ByteHelper.fromHexString("BD52CFFC08402010");
            // The same PIN block and companion string are returned for every transaction.
            callback.success(mAccessory, transaction, pinBlock, "000101026BDE5C000006");
        }
    }


    @Override
    public void setNewTransaction(DefaultTransaction transaction) {

    }

    @Override
    public void startNFCTransaction(final DefaultTransaction transaction,
                                    final EnumSet<ActiveInterface> possibleInterfaces,
                                    final CardProcessingStartTransactionListener listener) {
        // This must come before any branch, because processCardTransaction and later continuations
        // read the field.
        this.transactionListener = listener;

        final MockConfiguration configuration = MockConfigurationImpl.getInstance();

        if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
            if (possibleInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws InterruptedException {
                        Thread.sleep(configuration.getDelayLong());
                        listener.alternativeCard(mAccessory, transaction, CardType.MAGSTRIPE,
                                createMagstripeInformation(configuration.getPaymentDetailsScheme()));
                        return null;
                    }
                });
            }
        }
        else if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.ICC ||
          configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS) {
            if (possibleInterfaces.contains(ActiveInterface.ICC)) {
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws InterruptedException {
                        Thread.sleep(configuration.getDelayLong());
                        listener.alternativeCard(mAccessory, transaction, CardType.ICC, null);
                        return null;
                    }
                });
            }
        } else {
            // PIN handling runs only with ONLINE_PIN, and handlePinEntry then sets PIN_ONLINE and
            // returns false, so the online outcome still follows.
            processCardTransaction(transaction, PaymentDetailsSource.NFC_MAGSTRIPE,
              configuration.getPaymentAccessoryOptions().contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN));
        }
    }

    @Override
    public void startTransaction(DefaultTransaction transaction,
                                 CardProcessingStartTransactionListener listener,
                                 Integer cardScanTimeout) {

        this.transactionListener = listener;
        final MockConfiguration configuration = MockConfigurationImpl.getInstance();
        if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS) {
            List<ApplicationInformation> apps = new ArrayList<>();
            if (configuration.getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
                apps.add(new DefaultApplicationInformation(0, "Mocked MasterCard", "a000000004101001"));
                apps.add(new DefaultApplicationInformation(1, "Mocked MasterCard Checkings", "a000000004101002"));
            } else {
                apps.add(new DefaultApplicationInformation(0, "Mocked VISA", "A000000003101001"));
                apps.add(new DefaultApplicationInformation(1, "Mocked VISA DEBIT", "A000000003101002"));
            }
            // appSelection is called synchronously, before any payment details exist. They are
            // created only when continueTransactionWithAppSelection runs processCardTransaction.
            listener.appSelection(mAccessory, transaction, apps);
        } else {
            processCardTransaction(transaction, PaymentDetailsSource.ICC, true);
        }
    }
}
