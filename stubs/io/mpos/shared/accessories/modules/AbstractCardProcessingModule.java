// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import java.util.EnumSet;

public abstract class AbstractCardProcessingModule {
    public PaymentAccessory mAccessory;
    public AbstractCardProcessingModule(PaymentAccessory a0) { mAccessory = a0; }
    public void abortTransaction(DefaultTransaction a0, CardProcessingAbortTransactionListener a1) {}
    public void continueTransactionWithAppSelection(DefaultTransaction a0, ApplicationInformation a1, GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> a2) {}
    public void continueTransactionWithOnlineAuthorization(DefaultTransaction a0, boolean a1, CardProcessingContinueTransactionListener a2) {}
    public void detectCardOnInterface(EnumSet<AbstractCardProcessingModule.ActiveInterface> a0, boolean a1, CardProcessingDetectCardListener a2) {}
    public void detectCardRemoval(CardProcessingRemoveCardListener a0) {}
    public void requestPIN(DefaultTransaction a0, boolean a1, CardProcessingRequestPINListener a2) {}
    public void setNewTransaction(DefaultTransaction a0) {}
    public void startNFCTransaction(DefaultTransaction a0, EnumSet<AbstractCardProcessingModule.ActiveInterface> a1, CardProcessingStartTransactionListener a2) {}
    public void startTransaction(DefaultTransaction a0, CardProcessingStartTransactionListener a1, Integer a2) {}
    public void showPinUpdate(PaymentAccessory a0, Transaction a1, DefaultPinInformation a2, String[] a3, CardProcessingStartTransactionListener a4) {}
    public void showPinRetries(DefaultTransaction a0, CardProcessingStartTransactionListener a1, int a2) {}
    public enum ActiveInterface {
        MAGSTRIPE, ICC, NFC;
    }
    public enum CancelReason {
        USER_CANCELED, CARD_REMOVED, UNKNOWN, NFC_TIMED_OUT, USER_OPTED_OUT;
    }
    public enum CardType {
        ICC, EMV, MAGSTRIPE, UNKNOWN;
    }
    public enum EmvErrorType {
        CARD_ICC_ERROR, CARD_NOT_RESPONDING, INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED, INTERFACE_SWITCH_TO_ICC_REQUIRED, UNKNOWN, CARD_NOT_SUPPORTED;
    }
    public enum FallbackStatus {
        ALLOWED, NOT_ALLOWED, UNKNOWN;
    }
}
