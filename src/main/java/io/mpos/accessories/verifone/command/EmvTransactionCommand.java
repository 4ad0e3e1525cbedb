/*
 * Assembles the payload and command that start an EMV transaction on the reader. The constructor
 * captures a transaction, wraps its currency with the given locale and fixes a sequence counter,
 * and setters add optional selection-mode and terminal-config values. buildCommand calls
 * serializeTlv, which calls buildTlv. Each small helper turns one field into a TLV object, or
 * returns null when that field is unset, so only set values are sent. The outer TLV is tagged with
 * the TLV data-format code and holds its items in a fixed order.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.accessories.verifone.protocol.DataFormat;
import io.mpos.accessories.verifone.protocol.model.ApplicationStep;
import io.mpos.accessories.verifone.protocol.model.CardholderVerification;
import io.mpos.accessories.verifone.protocol.model.CustomerSettings;
import io.mpos.accessories.verifone.protocol.model.SelectionMode;
import io.mpos.accessories.verifone.protocol.model.StepCode;
import io.mpos.accessories.verifone.protocol.model.TerminalConfig;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAmountAuthorized;
import io.mpos.specs.emv.TagAmountOther;
import io.mpos.specs.emv.TagTransactionCurrencyCode;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionSequenceCounter;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class EmvTransactionCommand extends VerifoneCommand {

    /**
     * Two-byte tags used by the PrimitiveTlv helpers below.
     */
    private static final byte[] sequenceCounterTag = new byte[]{(byte) 0x9F, (byte)0x41};
    private static final byte[] currencyCodeTag = new byte[]{(byte)0x5F, 0x2A};
    private static final byte[] currencyExponentTag = new byte[]{(byte)0x5F, 0x36};
    private static final byte[] fallbackFlagTag = new byte[]{(byte)0xDF, (byte)0x40};
    private static final byte[] forceOnlineFlagTag = new byte[]{(byte)0xDF, (byte)0x43};
    private static final byte[] offlinePinFlagTag = new byte[]{(byte)0xDF, (byte)0x48};
    private static final byte[] selectionTag = new byte[]{(byte)0xDF, (byte)0x57};
    private static final byte[] cardholderVerificationTag = new byte[]{(byte)0xDF, (byte)0x47};
    private static final byte[] dataAuthenticationTag = new byte[]{(byte)0xDF, (byte)0x34};
    private static final byte[] generateAcTag = new byte[]{(byte)0xDF, 0x05};
    private static final byte[] signatureFlagTag = new byte[]{(byte)0xDF, (byte)0x45};
    private static final byte[] pinBypassTag = new byte[]{(byte)0xDF, (byte)0x4D};
    /**
     * Protected, like terminalConfigTlv, so subclasses can reuse or replace the terminal-config
     * item.
     */
    protected static final byte[] terminalConfigTag = new byte[]{(byte)0xDF, 0x36};
    private static final byte[] customerSettingsTag = new byte[]{(byte)0xDF, 0x37};

    /**
     * Package-visible and set once in the constructor; it supplies amount formatting, the ISO
     * numeric code and the exponent for the currency items.
     */
    CurrencyWrapper currency;
    private final DefaultTransaction transaction;
    /**
     * Each nullable field below means "leave this item out" while it is null; only selectionMode
     * and terminalConfig have setters in this class.
     */
    private BigDecimal otherAmount;
    private Boolean fallbackFlag;
    private Boolean forceOnlineFlag;
    private Boolean offlinePinFlag;
    private CardholderVerification cardholderVerification;
    private ApplicationStep applicationStep;
    private StepCode stepCode;
    private SelectionMode selectionMode;
    private Boolean signatureFlag;
    private Boolean pinBypassed;
    private TerminalConfig terminalConfig;
    private CustomerSettings customerSettings;
    /**
     * Defaults to 0, so a null constructor argument still yields a counter item.
     */
    private Integer sequenceCounter = 0;

    /**
     * The transaction must be non-null and carry a currency, since its currency is read here and
     * its type, amount and timestamp are read later when building.
     */
    public EmvTransactionCommand(Locale locale, DefaultTransaction transaction, Integer sequenceCounter) {
        this.transaction = transaction;
        currency = new CurrencyWrapper(this.transaction.getCurrency(), locale);
        if(sequenceCounter != null){
            this.sequenceCounter = sequenceCounter;
        }
    }

    private TlvObject transactionTypeTlv() {
        // The EMV transaction type is given as text: "20" for a refund and "00" for every other
        // transaction type.
        return TagTransactionType.create(this.transaction.getType().isRefund() ? "20" : "00");
    }

    private TlvObject amountAuthorizedTlv() {
        // The amount is formatted through the currency wrapper, so the locale and the currency
        // exponent decide its digits.
        return TagAmountAuthorized.create(this.currency.formatAmount(this.transaction.getAmount()));
    }

    private TlvObject currencyCodeTlv() {
        // Builds the standard currency-code TLV only to take its encoded value, then rewraps that
        // value under currencyCodeTag.
        return new PrimitiveTlv(currencyCodeTag, TagTransactionCurrencyCode.create(String.valueOf(this.currency.getIsoNumber())).getValue());
    }

    private TlvObject currencyExponentTlv() {
        return new PrimitiveTlv(currencyExponentTag, ByteHelper.intToStrippedByteArray(this.currency.getExponent()));
    }

    /**
     * Date and time both come from the transaction's creation timestamp, read as milliseconds
     * since the epoch, not from the current clock.
     */
    private TlvObject dateTlv() {
        return TagTransactionDate.create(TagTransactionDate.DATE_FORMAT.format(new Date(this.transaction.getCreatedTimestamp())));
    }

    private TlvObject timeTlv() {
        return TagTransactionTime.create(TagTransactionTime.TIME_FORMAT.format(new Date(this.transaction.getCreatedTimestamp())));
    }

    private TlvObject sequenceCounterTlv() {
        // Never null in practice, because the counter starts at 0 and the constructor only
        // replaces it with a non-null value.
        return this.sequenceCounter == null ? null : TagTransactionSequenceCounter.create(this.sequenceCounter);
    }

    private TlvObject otherAmountTlv() {
        return this.otherAmount == null ? null : TagAmountOther.create(this.currency.formatAmount(this.otherAmount));
    }

    private TlvObject fallbackFlagTlv() {
        // Boolean flags are sent as one byte, 1 for true and 0 for false; a null flag drops the
        // item.
        return this.fallbackFlag == null ? null : new PrimitiveTlv(fallbackFlagTag, new byte[]{(byte)(this.fallbackFlag ? 1 : 0)});
    }

    private TlvObject forceOnlineFlagTlv() {
        return this.forceOnlineFlag == null ? null : new PrimitiveTlv(forceOnlineFlagTag, new byte[]{(byte)(this.forceOnlineFlag ? 1 : 0)});
    }

    private TlvObject offlinePinFlagTlv() {
        return this.offlinePinFlag == null ? null : new PrimitiveTlv(offlinePinFlagTag, new byte[]{(byte)(this.offlinePinFlag ? 1 : 0)});
    }

    private TlvObject cardholderVerificationTlv() {
        // Enum-valued items carry the enum's single code byte as their value.
        return this.cardholderVerification == null ? null : new PrimitiveTlv(selectionTag, new byte[]{this.cardholderVerification.code()});
    }

    private TlvObject applicationStepTlv() {
        return this.applicationStep == null ? null : new PrimitiveTlv(cardholderVerificationTag, new byte[]{this.applicationStep.code()});
    }

    private TlvObject stepCodeTlv() {
        return this.stepCode == null ? null : new PrimitiveTlv(dataAuthenticationTag, new byte[]{this.stepCode.code()});
    }

    private TlvObject selectionModeTlv() {
        return this.selectionMode == null ? null : new PrimitiveTlv(generateAcTag, new byte[]{this.selectionMode.code()});
    }

    private TlvObject signatureFlagTlv() {
        return this.signatureFlag == null ? null : new PrimitiveTlv(signatureFlagTag, new byte[]{(byte)(this.signatureFlag ? 1 : 0)});
    }

    private TlvObject pinBypassTlv() {
        // this flag is encoded inverted: 0 when set, 1 when not
        return this.pinBypassed == null ? null : new PrimitiveTlv(pinBypassTag, new byte[]{(byte)(this.pinBypassed ? 0 : 1)});
    }

    /**
     * Order matters: type, amount, date and time are always added first, then each optional item
     * in the sequence below, so reordering changes the bytes sent.
     */
    protected ConstructedTlv buildTlv() {
        ConstructedTlv tlv = new ConstructedTlv(new byte[]{DataFormat.TLV.code()});
        tlv.addItems(new TlvObject[]{this.transactionTypeTlv(), this.amountAuthorizedTlv(), this.dateTlv(), this.timeTlv()});
        TlvObject sequenceCounterObject = this.sequenceCounterTlv();
        if (sequenceCounterObject != null) {
            tlv.addItems(new TlvObject[]{sequenceCounterObject});
        }

        TlvObject selectionModeObject = this.selectionModeTlv();
        if (selectionModeObject != null) {
            tlv.addItems(new TlvObject[]{selectionModeObject});
        }

        TlvObject currencyCodeObject = this.currencyCodeTlv();
        TlvObject currencyExponentObject = this.currencyExponentTlv();
        // Both currency items are added together or not at all, which keeps code and exponent
        // paired.
        if (currencyCodeObject != null && currencyExponentObject != null) {
            tlv.addItems(new TlvObject[]{currencyCodeObject, currencyExponentObject});
        }

        TlvObject otherAmountObject = this.otherAmountTlv();
        if (otherAmountObject != null) {
            tlv.addItems(new TlvObject[]{otherAmountObject});
        }

        TlvObject fallbackFlagObject = this.fallbackFlagTlv();
        if (fallbackFlagObject != null) {
            tlv.addItems(new TlvObject[]{fallbackFlagObject});
        }

        TlvObject forceOnlineFlagObject = this.forceOnlineFlagTlv();
        if (forceOnlineFlagObject != null) {
            tlv.addItems(new TlvObject[]{forceOnlineFlagObject});
        }

        TlvObject offlinePinFlagObject = this.offlinePinFlagTlv();
        if (offlinePinFlagObject != null) {
            tlv.addItems(new TlvObject[]{offlinePinFlagObject});
        }

        TlvObject cardholderVerificationObject = this.cardholderVerificationTlv();
        if (cardholderVerificationObject != null) {
            tlv.addItems(new TlvObject[]{cardholderVerificationObject});
        }

        TlvObject applicationStepObject = this.applicationStepTlv();
        if (applicationStepObject != null) {
            tlv.addItems(new TlvObject[]{applicationStepObject});
        }

        TlvObject stepCodeObject = this.stepCodeTlv();
        if (stepCodeObject != null) {
            tlv.addItems(new TlvObject[]{stepCodeObject});
        }

        TlvObject signatureFlagObject = this.signatureFlagTlv();
        if (signatureFlagObject != null) {
            tlv.addItems(new TlvObject[]{signatureFlagObject});
        }

        TlvObject pinBypassObject = this.pinBypassTlv();
        if (pinBypassObject != null) {
            tlv.addItems(new TlvObject[]{pinBypassObject});
        }

        TlvObject terminalConfigObject = this.terminalConfigTlv();
        if (terminalConfigObject != null) {
            tlv.addItems(new TlvObject[]{terminalConfigObject});
        }

        TlvObject customerSettingsTlv = this.customerSettingsTlv();
        if(customerSettingsTlv != null){
            tlv.addItems(new TlvObject[]{customerSettingsTlv});
        }
        return tlv;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setTerminalConfig(TerminalConfig terminalConfig) {
        this.terminalConfig = terminalConfig;
    }

    /**
     * Builds a fresh tree on every call and returns a copy of its serialized bytes.
     */
    public byte[] serializeTlv() {
        return (byte[])this.buildTlv().serialize().clone();
    }

    protected TlvObject terminalConfigTlv() {
        return this.terminalConfig == null ? null : new PrimitiveTlv(terminalConfigTag, this.terminalConfig.toBytes());
    }

    @Override
    public byte[] buildCommand() {
        // A new message is fetched on each call, the current secure-channel setting is applied,
        // and the serialized TLV is passed as the command payload.
        IJackCommand.IJackCommandMessage message = IJackCommand.EMV_START_TRANSACTION.getCommandMessage();
        message.setSecureChannel(this.secureChannel());
        return message.getCommand(serializeTlv());
    }

    /**
     * Package-private, unlike terminalConfigTlv; null customer settings leave the item out.
     */
    TlvObject customerSettingsTlv() {
        return this.customerSettings == null ? null : new PrimitiveTlv(customerSettingsTag, this.customerSettings.toBytes());
    }
}
