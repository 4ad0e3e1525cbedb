/*
 * Handles reader responses while a PIN is requested. A merchant status callback is answered with a
 * flags request that has the third flag set, and execute() is called after it is sent. A PIN
 * callback is turned into PinInformation and posted on the event bus as a PIN display update. Any
 * other packet goes to the base ResponseHandler. parseResponse picks the message type by the same
 * validity checks, and the handler starts with an InitialCommand.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.whitelist.CommandStep;
import io.mpos.accessories.verifone.results.PinInformationMapper;
import io.mpos.accessories.verifone.callback.request.FlagsCallbackRequest;
import io.mpos.accessories.verifone.callback.response.MerchantStatusCallback;
import io.mpos.accessories.verifone.callback.response.PinCallback;
import io.mpos.accessories.verifone.protocol.commands.Command;
import io.mpos.accessories.verifone.protocol.commands.InitialCommand;
import io.mpos.accessories.verifone.protocol.responses.BasicResponse;
import io.mpos.accessories.verifone.protocol.responses.ResponseMessage;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;

public class PinRequestHandler extends ResponseHandler {

    private CardProcessingRequestPINListener pinListener;

    public PinRequestHandler(VerifoneE105PaymentAccessory accessory, CommandStep commandStep, CardProcessingRequestPINListener pinListener) {
        super(accessory, commandStep);
        this.pinListener = pinListener;
    }


    @Override
    public void handleResponse(byte[] data) {
        if (MerchantStatusCallback.isValidResponse(data)) {
            MerchantStatusCallback response = (MerchantStatusCallback) parseResponse(data);
            if (response.isAllowed()) {

            } else if (response.isRestricted()) {

            }

            // The flags reply is the same for every merchant status value.
            FlagsCallbackRequest request = new FlagsCallbackRequest();
            request.setThirdFlag(true);
            send(request);

            execute();
        } else if (PinCallback.isValidResponse(data)) {
            // parseResponse returns a PinCallback for data that passes this check, so the cast
            // holds.
            PinInformation pinInformation = PinInformationMapper.fromUpdate((PinCallback) parseResponse(data));
            // The event carries no source object; the update support wraps this handler's
            // accessory and the mapped PIN state.
            AccessoryDisplayedTextUpdateBusEvent event =
                    new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN, new DefaultPINDisplayUpdateSupport(this.accessory, pinInformation));
            BusProvider.getInstance().post(event);
        } else {
            super.handleResponse(data);
        }

    }

    @Override
    protected ResponseMessage parseResponse(byte[] data) {
        if (PinCallback.isValidResponse(data)) {
            return new PinCallback(data);
        } else if (MerchantStatusCallback.isValidResponse(data)) {
            return new MerchantStatusCallback(data);
        }
        // Data that fits neither callback is wrapped as a BasicResponse.
        return new BasicResponse(data);
    }

    @Override
    protected Command createCommand() {
        return new InitialCommand();
    }
}
