/*
 * Handles the offline PIN steps of a transaction for a CardProcessingStartTransactionListener. The
 * constructor sends the caller's initial command before any response arrives. A
 * merchant-information configuration callback is answered with a flags request, and in the allowed
 * or restricted case the listener first receives a PIN update from the try result. A PIN callback
 * is passed to the listener as a PIN update. Any other packet, including other configuration
 * types, goes to the base ResponseHandler. parseResponse turns configuration callbacks into
 * message types by their configuration type.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.whitelist.CommandStep;
import io.mpos.accessories.verifone.results.PinInformationMapper;
import io.mpos.accessories.verifone.callback.request.FlagsCallbackRequest;
import io.mpos.accessories.verifone.callback.response.ConfigurationCallback;
import io.mpos.accessories.verifone.callback.response.MerchantInfoCallback;
import io.mpos.accessories.verifone.callback.response.MerchantStatusCallback;
import io.mpos.accessories.verifone.callback.response.PinCallback;
import io.mpos.accessories.verifone.protocol.commands.Command;
import io.mpos.accessories.verifone.protocol.responses.DefaultResponse;
import io.mpos.accessories.verifone.protocol.responses.ResponseMessage;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactions.DefaultTransaction;

public class StartOfflineTransactionHandler extends ResponseHandler {

    private final DefaultTransaction transaction;
    private final CardProcessingStartTransactionListener startTransactionListener;

    public StartOfflineTransactionHandler(VerifoneE105PaymentAccessory accessory, CommandStep commandStep,
                                          DefaultTransaction transaction, Command initialCommand, CardProcessingStartTransactionListener startTransactionListener) {
        super(accessory, commandStep);
        // The initial command is sent before the fields are set. send therefore must not depend on
        // transaction or the listener.
        send(initialCommand);
        this.transaction = transaction;
        this.startTransactionListener = startTransactionListener;
    }


    @Override
    public void handleResponse(byte[] data) {
        Log.t("VerifoneE105StartOfflineTransactionHandler", "handle response in offline transaction handler");
        if (ConfigurationCallback.isValidResponse(data)) {
            Log.t("VerifoneE105StartOfflineTransactionHandler", "identified as callback");
            ConfigurationCallback cc = new ConfigurationCallback(data);
            Log.t("VerifoneE105StartOfflineTransactionHandler", "type is: " + cc.getType());
            if (cc.getType() == ConfigurationCallback.ConfigurationType.MerchantInformation) {
                // For the MerchantInformation type, parseResponse returns a
                // MerchantStatusCallback, so this cast holds.
                MerchantStatusCallback mc = (MerchantStatusCallback) parseResponse(data);
                FlagsCallbackRequest fcr = new FlagsCallbackRequest();
                // If the status is allowed or restricted, the listener gets the try result and the
                // reply sets the third flag. Any other status sends the first flag only and gives
                // the listener no update.
                if (mc.isRestricted() || mc.isAllowed()) {
                    // An empty header/footer array is passed because this reader shows no text for
                    // PIN updates.
                    startTransactionListener.pinUpdate(this.accessory, this.transaction, PinInformationMapper.fromTryResult(mc), new String[0]);
                    fcr.setThirdFlag(true);
                } else {
                    fcr.setFirstFlag(true);
                }
                send(fcr);
                execute();
            } else {
                super.handleResponse(data);
            }
        } else if (PinCallback.isValidResponse(data)) {
            PinCallback pinCallback = (PinCallback) parseResponse(data);
            // Each PIN callback, such as a digit entered or deleted, reaches the listener as a new
            // PinInformation.
            startTransactionListener.pinUpdate(accessory, this.transaction, PinInformationMapper.fromUpdate(pinCallback), new String[0]);
        } else {
            super.handleResponse(data);
        }
    }

    @Override
    protected ResponseMessage parseResponse(byte[] data) {
        Log.t("VerifoneE105StartOfflineTransactionHandler", "parsing response");
        if (ConfigurationCallback.isValidResponse(data)) {
            Log.t("VerifoneE105StartOfflineTransactionHandler", "identified as callback");
            ConfigurationCallback cc = new ConfigurationCallback(data);
            Log.t("VerifoneE105StartOfflineTransactionHandler", "type is " + cc.getType());
            // DomesticLocal maps to MerchantInfoCallback and MerchantInformation to
            // MerchantStatusCallback. Other configuration types fall through to DefaultResponse.
            if (cc.getType() == ConfigurationCallback.ConfigurationType.DomesticLocal) {
                return new MerchantInfoCallback(data);
            } else if (cc.getType() == ConfigurationCallback.ConfigurationType.MerchantInformation) {
                return new MerchantStatusCallback(data);
            }
        } else if (PinCallback.isValidResponse(data)) {
            return new PinCallback(data);
        }
        return new DefaultResponse(data);
    }

    @Override
    protected Command createCommand() {
        // Uses the base class default command. The real starting command is the one the
        // constructor already sent.
        return this.createDefaultCommand();
    }
}
