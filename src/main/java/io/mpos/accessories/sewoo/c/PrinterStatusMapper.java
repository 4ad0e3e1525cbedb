/*
 * Maps the status integer read from the printer to a component state by exact value: 0x00 and 0x08
 * both mean NORMAL, 0x10, 0x20 and 0x40 map to COVER_OPEN, PAPER_EMPTY and BUSY, and any other
 * value, including combined bits such as 0x30, gives UNKNOWN.
 */
package io.mpos.accessories.sewoo.c;

import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;

/**
 * Maps Sewoo printer status codes to {@link PrinterAccessoryComponentState}
 */
public final class PrinterStatusMapper {

    public static PrinterAccessoryComponentState fromStatusCode(int status) {
        switch (status) {
            case 0x00:
                return PrinterAccessoryComponentState.NORMAL;
            case 0x08:
                return PrinterAccessoryComponentState.NORMAL;
            case 0x10:
                return PrinterAccessoryComponentState.COVER_OPEN;
            case 0x20:
                return PrinterAccessoryComponentState.PAPER_EMPTY;
            case 0x40:
                return PrinterAccessoryComponentState.BUSY;
            default:
                return PrinterAccessoryComponentState.UNKNOWN;
        }
    }
}
