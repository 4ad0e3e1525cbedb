// Stand-in for the io.mpos SDK's mock card reader (not served): no device; the first commit's MockCardProcessingModule reads the simulated card.
package io.mpos.accessory.mock.payment;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.mock.accessories.cardprocessing.MockCardProcessingModule;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.GenericInteractionModule;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.EnumSet;

public class MockAccessory extends AbstractPaymentAccessory {
    public MockAccessory(CommunicationModule a0) {
        super(a0);
        mAccessoryType = AccessoryType.MOCK;
        mAccessoryFamily = AccessoryFamily.MOCK;
        mAccessoryDetails = new DefaultAccessoryDetails("MOCK0001", "n/a", "n/a", "MOCK");
        mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.ICC, PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.KEYPAD, PaymentAccessoryFeatures.ONLINE_TRANSACTIONS, PaymentAccessoryFeatures.REFUND);
        // The display shows each text at once.
        mDisplayModule = new AbstractDisplayModule(this) {
            @Override
            public int getLineWidth() {
                return 20;
            }

            @Override
            public void displayText(String[] text, GenericOperationSuccessFailureListener listener) {
                listener.onOperationSuccess(MockAccessory.this, text);
            }
        };
        mInteractionModule = new GenericInteractionModule(this);
        mCardProcessingModule = new MockCardProcessingModule(this);
    }

    @Override
    public void connect(SuccessFailureListener listener) {
        mCommunicationModule.connect((CommunicationDelegate) null, listener);
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        mCommunicationModule.disconnect(listener);
    }
}
