/*
 * Turns a receipt into one text string laid out in 32-character lines. render creates a fresh
 * PrinterCommandWriter, writeReceipt runs the section writers in a fixed order, and build returns
 * what they wrote. Each section reads values from the receipt, shapes them with StringFormatter
 * and hands them to the writer as headings, lines, separators or blank-line feeds.
 */
package io.mpos.accessories.sewoo.b;

import io.mpos.accessories.sewoo.c.PrinterCommandWriter;
import io.mpos.accessories.sewoo.c.StringFormatter;
import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

/**
 * Formats a {@link Receipt} as text for a Sewoo ESC/POS printer
 */
public final class ReceiptRenderer implements ReceiptFormatter {

    /**
     * Set once by the constructor and read by every section writer.
     */
    Receipt receipt;

    public ReceiptRenderer(Receipt receipt) {
        this.receipt = receipt;
    }

    /**
     * The call order is the top-to-bottom order on paper, so moving a call moves that block on the
     * receipt.
     */
    private void writeReceipt(PrinterCommandWriter writer) {
        writeHeader(writer);
        writeMerchantDetails(writer);
        writeTransaction(writer);
        writeStatus(writer);
        writePaymentDetails(writer);
        writeClearingDetails(writer);
        writeTimestamp(writer);
    }

    private void writeHeader(PrinterCommandWriter writer) {
        writer.writeHeading(StringFormatter.centerText(receipt.getReceiptType().getValue()));
        writer.writeSeparator();
    }

    private void writeMerchantDetails(PrinterCommandWriter writer) {
        // Each merchant field is looked up by key, and its value may be null, as the zip and city
        // checks below allow for.
        writer.writeHeading(StringFormatter.centerText(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME).getValue()));
        writer.writeLine(StringFormatter.centerText(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_ADDRESS).getValue()));
        String zip = receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_ZIP).getValue();
        String city = receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_CITY).getValue();
        // Zip and city share one line, and a missing part becomes an empty string so the other
        // still prints: zip "12345" with no city gives "12345 ", which is 6 characters and is
        // centered with (32 - 6) / 2 = 13 leading spaces.
        writer.writeLine(StringFormatter.centerText((zip != null ? zip : "") + " " + (city != null ? city : "")));
        writer.writeLine(StringFormatter.centerText(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_COUNTRY).getValue()));
        writer.writeLine(StringFormatter.centerText(receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_CONTACT).getValue()));
        String additionalInfo = receipt.getReceiptLineItemOrNullObject(ReceiptLineItemKey.MERCHANT_DETAILS_ADDITIONAL_INFORMATION).getValue();
        // The additional-information line is skipped entirely when null or empty, so no blank
        // centered line appears.
        if (additionalInfo != null && !additionalInfo.isEmpty()) {
            writer.writeLine(StringFormatter.centerText(additionalInfo));
        }
        writer.skipLines(2);
    }

    private void writeTransaction(PrinterCommandWriter writer) {
        writer.writeHeading(receipt.getTransactionType().getValue());
        writer.writeLine(receipt.getSubject().getValue());
        writer.writeSeparator();
        // padLeft right-aligns the amount in 32 columns, so a 9-character amount gets 23 leading
        // spaces.
        writer.writeRightAligned(StringFormatter.padLeft(receipt.getAmountAndCurrency().getValue()));
        writer.skipLines(2);
    }

    private void writeStatus(PrinterCommandWriter writer) {
        writer.writeLine(StringFormatter.centerText(receipt.getStatusText().getValue()));
        writer.skipLines(2);
    }

    private void writePaymentDetails(PrinterCommandWriter writer) {
        for (ReceiptLineItem item : receipt.getPaymentDetails()) {
            // The key picks the layout: the masked account is right-aligned, the customer
            // verification text is centered, and every other item has its label at the left and
            // its value at the right edge.
            if (item.getKey() == ReceiptLineItemKey.PAYMENT_DETAILS_MASKED_ACCOUNT) {
                writer.writeLine(StringFormatter.padLeft(item.getValue()));
            } else if (item.getKey() == ReceiptLineItemKey.PAYMENT_DETAILS_CUSTOMER_VERIFICATION) {
                writer.writeLine(StringFormatter.centerText(item.getValue()));
            } else {
                writer.writeLine(StringFormatter.formatLabelValue(item.getLabel(), item.getValue()));
            }
        }
        writer.writeSeparator();
    }

    private void writeClearingDetails(PrinterCommandWriter writer) {
        for (ReceiptLineItem item : receipt.getClearingDetails()) {
            writer.writeLine(StringFormatter.formatLabelValue(item.getLabel(), item.getValue()));
        }
        writer.writeSeparator();
    }

    private void writeTimestamp(PrinterCommandWriter writer) {
        // Time is passed as the label and date as the value, so both share one line with the date
        // flush right; the four skipped lines feed the paper past the last line.
        writer.writeLine(StringFormatter.formatLabelValue(receipt.getTime().getValue(), receipt.getDate().getValue()));
        writer.skipLines(4);
    }

    @Override
    public String render() {
        PrinterCommandWriter writer = new PrinterCommandWriter();
        writeReceipt(writer);
        return writer.build();
    }
}
