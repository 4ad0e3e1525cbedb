/*
 * Maps a selection-prompt byte to who must choose: 0 for the merchant and 1 for the customer.
 */
package io.mpos.accessories.verifone.model;

public enum SelectionPrompt {
    MERCHANT_HAS_TO_SELECT((byte)0),
    CUSTOMER_HAS_TO_SELECT((byte) 1);

    private byte code;

    SelectionPrompt(byte code){
        this.code = code;
    }

    public static SelectionPrompt fromCode(byte code) {
        switch (code) {
            case 0: return MERCHANT_HAS_TO_SELECT;
            case 1: return CUSTOMER_HAS_TO_SELECT;
        }
        // Any byte other than 0 or 1 is rejected with an exception rather than returning null.
        throw new IllegalArgumentException("Unrecognized byte value.");
    }
}
