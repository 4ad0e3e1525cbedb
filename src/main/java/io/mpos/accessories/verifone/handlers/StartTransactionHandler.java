/*
 * Starts an EMV transaction on the reader and leaves response handling to the base
 * ResponseHandler. The command is built from the accessory's locale and the transaction.
 * parseResponse recognizes application selection callbacks and wraps any other data as a
 * StandardResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.whitelist.CommandStep;
import io.mpos.accessories.verifone.callback.response.ApplicationSelectionCallback;
import io.mpos.accessories.verifone.protocol.commands.Command;
import io.mpos.accessories.verifone.command.EmvTransactionCommand;
import io.mpos.accessories.verifone.protocol.responses.ResponseMessage;
import io.mpos.accessories.verifone.protocol.responses.StandardResponse;
import io.mpos.shared.transactions.DefaultTransaction;

public class StartTransactionHandler extends ResponseHandler {

    private final DefaultTransaction transaction;

    public StartTransactionHandler(VerifoneE105PaymentAccessory accessory, CommandStep commandStep, DefaultTransaction transaction) {
        super(accessory, commandStep);
        this.transaction = transaction;
    }

    @Override
    protected ResponseMessage parseResponse(byte[] data) {
        if (ApplicationSelectionCallback.isValidResponse(data)) {
            return new ApplicationSelectionCallback(data);
        }
        return new StandardResponse(data);
    }

    @Override
    protected Command createCommand() {
        // The locale is read from the accessory each time a command is created. The third argument
        // is passed as null.
        return new EmvTransactionCommand(this.accessory.getLocale(), this.transaction, null);
    }
}
