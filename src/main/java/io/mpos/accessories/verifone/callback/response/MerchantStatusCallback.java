/*
 * Decodes a callback that reports the merchant's status during card processing. After the header
 * check, parseTlv reads the payload TLVs. One tag gives an EMV step, and another gives a flag byte
 * that sets the allowed or restricted state read through the two getters.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.accessories.verifone.model.EmvStep;
import io.mpos.accessories.verifone.codes.response.ResponseMessage;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

public class MerchantStatusCallback extends ResponseMessage {
    private static final byte[] STATUS_TAG = new byte[]{(byte)0xdf,(byte)0x70};
    private static final byte[] FLAG_TAG = new byte[]{(byte)0xdf,(byte)0x6e};
    private EmvStep status;
    /**
     * Both start as false; a flag byte other than 0 or 3 leaves them that way, so a caller can see
     * neither allowed nor restricted.
     */
    private boolean allowed;
    private boolean restricted;

    public MerchantStatusCallback(byte[] bytes) {
        super(bytes);
        if (!isValidResponse(bytes)) {
            throw new IllegalArgumentException("Serialized form of response doesn't represent a Merchant Info Callback!");
        }

        if(getPayload().length > 0){
            TlvObject[] tlvObjects = TLVHelper.deserializeFlatTlvObjects(getPayload());
            parseTlvs(tlvObjects);
        }
    }

    public static boolean isValidResponse(byte[] bytes) {
        return bytes[0] == (byte)0x91 && bytes[1] == 1;
    }

    /**
     * Flag: 1st byte
     *   - ‘00’ -   Merchant is allowed
     *   - ‘03’ –   Merchant is restricted
     */
    @Override
    protected void parseTlv(PrimitiveTlv tlv) {
        if(tlv.hasThisTag(STATUS_TAG)){
            // Only the first value byte is decoded into the step.
            status = EmvStep.fromCode(tlv.getValue()[0]);
        }

        if(tlv.hasThisTag(FLAG_TAG)){
            // Each flag item sets at most one of the two booleans and never clears either, so two
            // flag items with values 0 and 3 leave both true.
            if(tlv.getValue()[0] == 0){
                allowed = true;
            } else if(tlv.getValue()[0] == 3){
                restricted = true;
            }
        }
    }

    public boolean isAllowed(){
        return allowed;
    }

    public boolean isRestricted(){
        return restricted;
    }

    @Override
    public boolean isCallbackCommand() {
        return StatusWord.CALLBACK_COMMAND.equals(getStatus());
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || !(o instanceof MerchantStatusCallback)){
            return false;
        }
        MerchantStatusCallback response = (MerchantStatusCallback) o;
        return getStatus().equals(response.getStatus());
    }
}
