/*
 * Maps single status bytes from the device to named codes, with NOT_RECOGNIZED for any byte not
 * listed. Several values share a byte, and lookup picks the constant that is declared first.
 */
package io.mpos.accessories.verifone.codes;

public enum DeviceCode {
    UNIT_TAMPERED((byte) 0xF0),
    NO_DUKPT_KEYS_LOADED((byte) 0xE0),
    LOW_BATTERY((byte) 0xD0),
    EXCESSIVE_PIN_REQUEST((byte) 0x6F),
    CMAC_MISSING_1((byte) 0xB0),
    CMAC_MISSING_2((byte) 0xB1),
    CMAC_MISSING_3((byte) 0xB2),
    ENCRYPTION_ERROR((byte) 0xB4),
    ENCRYPTION_LENGTH_ERROR((byte) 0xB5),
    ENCRYPTION_MISSING_ERROR((byte) 0xB6),
    DECRYPTION_ERROR((byte) 0xB8),
    DECRYPTION_LENGTH_ERROR((byte) 0xB9),
    DECRYPTION_MISSING_ERROR((byte) 0xBA),
    EMV_OK((byte) 0x00),
    EMV_NOAPP((byte) 0xE0),
    EMV_ARQC((byte) 0xE2),
    EMV_TC((byte) 0xE3),
    EMV_AAC((byte) 0xE4),
    EMV_AAR((byte) 0xE5),
    EMV_PARAM((byte) 0xE6),
    EMV_CARDERR((byte) 0xE7),
    EMV_BADAPP((byte) 0xE8),
    EMV_CVM((byte) 0xE9),
    EMV_ABORT((byte) 0xEA),
    EMV_ECCASH((byte) 0xEB),
    EMV_CARDERR_FORMAT((byte) 0xEC),
    EMV_INTERNAL((byte) 0xED),
    EMV_ONLINE_PIN_RETRY((byte) 0xEE),
    EMV_SAVE_ERROR((byte) 0xEF),
    EMV_APP_BLOCKED((byte) 0xF0),
    EMV_READ_ERR((byte) 0xF1),
    EMV_ERR_HSM((byte) 0xF2),
    EMV_TLV_BUILD_ERR((byte) 0xF3),
    EMV_FALLBACK((byte) 0xF4),
    EMV_ONL_PIN_REPEAT((byte) 0xF5),
    EMV_MAND_ELEM_MISSING((byte) 0xF6),
    EMV_INV_TERM_CAP((byte) 0xF7),
    EMV_REFERRAL((byte) 0xF8),
    PIN_ENTRY_STARTED((byte) 0x08),
    PIN_ENTRY_COMPLETED((byte) 0x07),
    PIN_NO_DIGIT((byte) 0x70),
    PIN_DIGIT_ENTERED((byte) 0x71),
    PIN_DIGIT_DELETED((byte) 0x72),
    PIN_ABORT((byte) 0x05),
    PIN_TIMEOUT((byte) 0x0C),
    NOT_RECOGNIZED((byte) 0xFF);

    /**
     * Set once by the constructor and never changed, although the field is not final.
     */
    private byte code;

    DeviceCode(byte code) {
        this.code = code;
    }

    /**
     * Scans the constants in declaration order and returns the first whose byte equals the input.
     * For 0xE0 this returns NO_DUKPT_KEYS_LOADED, never EMV_NOAPP, and for 0xF0 it returns
     * UNIT_TAMPERED, never EMV_APP_BLOCKED.
     */
    public static DeviceCode fromCode(byte code) {
        for (DeviceCode deviceCode : getAll()) {
            if (code == deviceCode.getCode()) {
                return deviceCode;
            }
        }
        // Any byte without a match falls through to here; 0xFF also maps to NOT_RECOGNIZED, but by
        // matching in the loop.
        return NOT_RECOGNIZED;
    }

    public static DeviceCode[] getAll() {
        // Gives callers their own array, so changing it cannot affect lookups.
        return values().clone();
    }

    public byte getCode() {
        return code;
    }
}
