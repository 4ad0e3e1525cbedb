/*
 * Reads the encryption status from the security module as one link in the status chain. It stores
 * the result on the accessory and then runs the next step; a failure goes to the shared listener
 * and stops the chain.
 */
package io.mpos.accessories.verifone.chain;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

public class EncryptionStatusStep extends StatusStep {

    @Override
    public void execute() {
        accessory.getSecurityModule().getEncryptionStatus(new EncryptionGetStatusListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
                // Stored before moving on, so the details are set on the accessory once the chain
                // has passed this step.
                EncryptionStatusStep.this.accessory.setEncryptionDetails(encryptionDetails);

                next.execute();
            }
        });
    }

}
