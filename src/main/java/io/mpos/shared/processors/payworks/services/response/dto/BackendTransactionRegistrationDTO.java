/*
 * Models a transaction registration as a mutable bean that Jackson maps to and from JSON. Callers
 * or Jackson build it with the no-arg constructor and fill it through the setters. When it is
 * written out, fields still null are omitted and the amount goes through a custom serializer.
 * equals and hashCode cover the same ten fields, so two registrations with equal values compare
 * and hash alike, and toString prints every field for logging.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;

import java.math.BigDecimal;

/**
 * NON_NULL makes Jackson skip every field that is still null when writing, so a partly filled
 * registration only carries the values that were set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendTransactionRegistrationDTO {
    /**
     * This annotation only affects writing: the amount is produced by AmountJsonSerializer instead
     * of Jackson's default BigDecimal output, while reading still uses the default BigDecimal
     * handling.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;
    /**
     * A Boolean rather than a primitive, so the flag can stay null and be left out of the JSON
     * under NON_NULL instead of always being written as false.
     */
    private Boolean autoCapture;
    private String currency;
    private String customIdentifier;
    private BackendTransactionDetailsDTO details;
    private String mode;
    private String referencedTransactionIdentifier;
    private String statementDescriptor;
    private String subject;
    private String type;

    /**
     * Jackson instantiates the bean through this no-arg constructor before applying setters, so it
     * must stay public and parameterless.
     */
    public BackendTransactionRegistrationDTO() {

    }

    /**
     * Two registrations are equal only when all ten fields match. amount uses BigDecimal.equals,
     * which also compares scale, so 10.0 and 10.00 make the objects unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BackendTransactionRegistrationDTO that = (BackendTransactionRegistrationDTO) o;

        if (autoCapture != that.autoCapture) return false;
        if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
        if (currency != null ? !currency.equals(that.currency) : that.currency != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
        if (customIdentifier != null ? !customIdentifier.equals(that.customIdentifier) : that.customIdentifier != null)
            return false;
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
        if (statementDescriptor != null ? !statementDescriptor.equals(that.statementDescriptor) : that.statementDescriptor != null)
            return false;
        if (referencedTransactionIdentifier != null ? !referencedTransactionIdentifier.equals(that.referencedTransactionIdentifier) : that.referencedTransactionIdentifier != null)
            return false;
        // details is compared through BackendTransactionDetailsDTO.equals, so nested equality
        // depends on that class.
        return !(details != null ? !details.equals(that.details) : that.details != null);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public BackendTransactionDetailsDTO getDetails() {
        return details;
    }

    public String getMode() {
        return mode;
    }

    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    /**
     * Folds the same fields as equals with the multiplier 31, counting null as 0, so equal objects
     * hash alike. autoCapture adds 1 only when it is TRUE, so null and false hash the same.
     * Example: with every field null and autoCapture TRUE, the 1 is added at the fourth step and
     * then multiplied by 31 six more times, giving 887503681.
     */
    @Override
    public int hashCode() {
        int result = amount != null ? amount.hashCode() : 0;
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (autoCapture != null && autoCapture ? 1 : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
        result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        return result;
    }

    /**
     * Returns the wrapper as stored, so callers must handle null as well as true and false.
     */
    public Boolean isAutoCapture() {
        return autoCapture;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAutoCapture(Boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setDetails(BackendTransactionDetailsDTO details) {
        this.details = details;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints every field including details, with the string fields wrapped in single quotes, so
     * the output shows the unmasked values held in the bean.
     */
    @Override
    public String toString() {
        return "BackendTransactionRegistrationDTO{" +
                "amount=" + amount +
                ", currency='" + currency + '\'' +
                ", type='" + type + '\'' +
                ", autoCapture=" + autoCapture +
                ", mode='" + mode + '\'' +
                ", customIdentifier='" + customIdentifier + '\'' +
                ", subject='" + subject + '\'' +
                ", statementDescriptor='" + statementDescriptor + '\'' +
                ", referencedTransactionIdentifier='" + referencedTransactionIdentifier + '\'' +
                ", details=" + details +
                '}';
    }
}
