/*
 * Maps a single status byte from a device response to a named status word, with NOT_RECOGNIZED for
 * unknown bytes. Each byte listed belongs to exactly one constant.
 */
package io.mpos.accessories.verifone.codes;

public enum StatusWord {
    OK((byte) 0x90),
    EMV_ERROR((byte) 0x94),
    TAG_ERROR((byte) 0x62),
    TAG_LEN_ERROR((byte) 0x63),
    EXECUTION_ERROR((byte) 0x64),
    EXECUTION_ABORTED((byte) 0x65),
    EXECUTION_TIMEOUT((byte) 0x66),
    MSG_LENGTH_ERROR((byte) 0x67),
    UNKNOWN_INS((byte) 0x6D),
    UNKNOWN_CLA((byte) 0x6E),
    STANDARD_SYSTEM_ERROR((byte) 0x6F),
    CALLBACK_COMMAND((byte) 0x91),
    CALLBACK_RESPONSE((byte) 0x92),
    /**
     * The PIN_DIGITS constants use consecutive bytes, 0x98 through 0x9E.
     */
    PIN_DIGITS_0((byte) 0x98),
    PIN_DIGITS_1((byte) 0x99),
    PIN_DIGITS_2((byte) 0x9A),
    PIN_DIGITS_3((byte) 0x9B),
    PIN_DIGITS_4((byte) 0x9C),
    PIN_DIGITS_5((byte) 0x9D),
    PIN_DIGITS_6((byte) 0x9E),
    NOT_RECOGNIZED((byte) 0xFF);

    private byte code;

    StatusWord(byte code) {
        this.code = code;
    }

    /**
     * Linear search in declaration order, so 0x9A gives PIN_DIGITS_2, and an unlisted byte such as
     * 0x00 returns NOT_RECOGNIZED.
     */
    public static StatusWord fromCode(byte code) {
        for (StatusWord statusWord : getAll()) {
            if (code == statusWord.getCode()) {
                return statusWord;
            }
        }
        return NOT_RECOGNIZED;
    }

    public static StatusWord[] getAll() {
        return values().clone();
    }

    public byte getCode() {
        return code;
    }
}
