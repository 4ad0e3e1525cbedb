package io.mpos.accessories.verifone.results;

import io.mpos.accessories.verifone.callback.response.MerchantStatusCallback;
import io.mpos.accessories.verifone.callback.response.PinCallback;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.paymentdetails.DefaultPinInformation;

public final class PinInformationMapper {

    /**
     * Returns null when the try result is neither allowed nor restricted, so callers must handle
     * null. The second argument is always 0 here.
     */
    public static PinInformation fromTryResult(MerchantStatusCallback tryResult) {
        PinInformation pinInformation = null;

        if (tryResult.isAllowed()) {
            pinInformation = new DefaultPinInformation(PinInformationStatus.INCORRECT, 0);
        } else if (tryResult.isRestricted()) {
            pinInformation = new DefaultPinInformation(PinInformationStatus.LAST_TRY, 0);
        }

        return pinInformation;
    }

    public static PinInformation fromUpdate(PinCallback update) {
        PinInformation pinInformation;

        // An update equal to a freshly created PinCallback marks the start of entry and is
        // reported as STARTED, a completed entry as COMPLETED, and every other update as UPDATED
        // with its digit.
        if (PinCallback.create().equals(update)) {
            pinInformation = new DefaultPinInformation(PinInformationStatus.STARTED, update.getDigit());
        } else if (update.isPinEntryCompleted()) {
            pinInformation = new DefaultPinInformation(PinInformationStatus.COMPLETED, update.getDigit());
        } else {
            pinInformation = new DefaultPinInformation(PinInformationStatus.UPDATED, update.getDigit());
        }

        return pinInformation;
    }

}
