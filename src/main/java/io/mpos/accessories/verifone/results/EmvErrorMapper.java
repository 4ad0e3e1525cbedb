/*
 * Reads a device response's status word and device code to classify EMV results. isEmvError
 * decides which responses count as EMV errors, and getEmvErrorType and getFallbackStatus only
 * classify responses that pass that check. Every other response maps to UNKNOWN. isCvmRequired
 * applies the same status-word check to a single code. All methods are static and keep no state.
 */
package io.mpos.accessories.verifone.results;

import io.mpos.accessories.verifone.codes.DeviceCode;
import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.accessories.verifone.codes.messages.ResponseMessage;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public final class EmvErrorMapper {

    public static boolean isEmvError(final ResponseMessage response) {
        StatusWord statusWord = response.getStatusWord();
        DeviceCode deviceCode = response.getDeviceCode();

        // The device code is checked only when the status word is OK or EMV_ERROR; any other
        // status word means no EMV error, whatever the code. The switch on deviceCode throws if
        // the code is null.
        if (statusWord == StatusWord.OK || statusWord == StatusWord.EMV_ERROR) {
            switch (deviceCode) {
                case EMV_ECCASH:
                case EMV_CARDERR:
                case EMV_CARDERR_FORMAT:
                case EMV_APP_BLOCKED:
                case EMV_FALLBACK:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The same status-word check as isEmvError, but only EMV_CVM returns true. EMV_CVM is not in
     * the error set, so such a response is not an EMV error.
     */
    public static boolean isCvmRequired(final ResponseMessage response) {
        StatusWord statusWord = response.getStatusWord();
        DeviceCode deviceCode = response.getDeviceCode();

        if (statusWord == StatusWord.OK || statusWord == StatusWord.EMV_ERROR) {
            switch (deviceCode) {
                case EMV_CVM:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public static AbstractCardProcessingModule.EmvErrorType getEmvErrorType(final ResponseMessage response) {
        AbstractCardProcessingModule.EmvErrorType errorType;

        // The error check runs first, so a code that only reaches the default branch is already
        // outside the set. For example, status OK with EMV_CARDERR_FORMAT gives CARD_ICC_ERROR,
        // while the same code under any other status word gives UNKNOWN.
        if (isEmvError(response)) {
            DeviceCode errorCode = response.getDeviceCode();
            switch (errorCode) {
                case EMV_ECCASH:
                case EMV_FALLBACK:
                case EMV_APP_BLOCKED:
                    errorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                    break;
                case EMV_CARDERR:
                case EMV_CARDERR_FORMAT:
                    errorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
                    break;
                default:
                    errorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
                    break;
            }
        } else {
            errorType = AbstractCardProcessingModule.EmvErrorType.UNKNOWN;
        }

        return errorType;
    }

    public static AbstractCardProcessingModule.FallbackStatus getFallbackStatus(final ResponseMessage response) {
        AbstractCardProcessingModule.FallbackStatus fallbackStatus;

        // The error codes are sorted the other way here. Card errors and EMV_FALLBACK give
        // ALLOWED, while EMV_ECCASH and EMV_APP_BLOCKED give NOT_ALLOWED. For example,
        // EMV_APP_BLOCKED under EMV_ERROR gives CARD_NOT_SUPPORTED as its type and NOT_ALLOWED
        // here.
        if (isEmvError(response)) {
            DeviceCode errorCode = response.getDeviceCode();
            switch (errorCode) {
                case EMV_CARDERR:
                case EMV_CARDERR_FORMAT:
                case EMV_FALLBACK:
                    fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                    break;
                case EMV_ECCASH:
                case EMV_APP_BLOCKED:
                    fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
                    break;
                default:
                    fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
                    break;
            }
        } else {
            fallbackStatus = AbstractCardProcessingModule.FallbackStatus.UNKNOWN;
        }

        return fallbackStatus;
    }
}
