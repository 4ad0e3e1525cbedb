/*
 * Represents a device status word reported during PIN entry. Any first byte in the status range
 * from the PIN_DIGITS_0 code to the NOT_RECOGNIZED code is accepted, except OK. getDigit turns
 * that byte into a count by subtracting the PIN_DIGITS_0 code.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.codes.DeviceCode;
import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.accessories.verifone.codes.response.ResponseMessage;

public class PinCallback extends ResponseMessage {

    byte code;

    public PinCallback(byte[] bytes) {
        super(bytes);

        if (!isValidResponse(bytes)) {
            throw new IllegalArgumentException("Serialized form of response doesn't represent a PIN Callback!");
        }
        // The raw first byte is kept for getDigit.
        code = bytes[0];
    }

    public static PinCallback create(){
        return new PinCallback(new byte[]{(byte)0x98,8});
    }

    public static boolean isValidResponse(byte[] bytes) {
        // Java compares bytes as signed values, so this range check depends on the sign of the
        // codes.
        return bytes[0] != StatusWord.OK.getCode() && (bytes[0] >= StatusWord.PIN_DIGITS_0.getCode() && bytes[0] <= StatusWord.NOT_RECOGNIZED.getCode());
    }

    public boolean isPinEntryCompleted(){
        return isCallbackCommand() && DeviceCode.PIN_ENTRY_COMPLETED.equals(getDeviceCode());
    }

    @Override
    public boolean isCallbackCommand(){
        return getStatus().getCode() >= StatusWord.PIN_DIGITS_0.getCode() &&
                getStatus().getCode() <= StatusWord.NOT_RECOGNIZED.getCode();
    }

    public int getDigit(){
        // Example: a first byte two above the PIN_DIGITS_0 code gives 2.
        return this.code - StatusWord.PIN_DIGITS_0.getCode();
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || !(o instanceof PinCallback)){
            return false;
        }
        PinCallback response = (PinCallback) o;
        return getStatus().equals(response.getStatus()) && getDeviceCode().equals(response.getDeviceCode());
    }
}
