/*
 * Maps EMV step codes received as bytes to named steps; codes 8 and 9 have no entry.
 */
package io.mpos.accessories.verifone.model;

public enum EmvStep {
    CUSTOMER_SELECT_APPLICATION((byte)0),
    CUSTOMER_CONFIRM_AMOUNT((byte)1),
    STEP_CARDHOLDER_VERIFICATION((byte)2),
    STEP_READ_APPLICATION_DATA((byte)3),
    STEP_OFFLINE_DATA_AUTHENTICATION((byte)4),
    FIRST_GENERATE_AC((byte)5),
    SECOND_GENERATE_AC((byte)6),
    APPLICATION_SELECTION_FINISHED((byte)7),
    PIN_ENTRY((byte)10),
    CUSTOMER_SELECT_LANGUAGE((byte)11);

    private byte code;
    EmvStep(byte code){
        this.code = code;
    }

    /**
     * Scans all steps in order and returns null, not an exception, for any byte without a matching
     * step, such as 8.
     */
    public static EmvStep fromCode(byte code) {
        for(EmvStep object : copyValues()){
            if(object.code == code){
                return object;
            }
        }
        return null;
    }

    public static EmvStep[] copyValues(){
        return EmvStep.values().clone();
    }
}
