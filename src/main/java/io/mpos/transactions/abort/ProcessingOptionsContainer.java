/*
 * Holds processing options per payment source and per scheme/source pair, plus sets of accessory
 * behaviors and features, and answers lookups from them. getOptions resolves options in three
 * tiers: an exact scheme/source entry, then a source-wide entry for enabled schemes, then an
 * allowed or blocked default depending on whether the scheme is enabled. isSchemeSupported and
 * usesDefaultCvm are built on that lookup. All schemes are supported and all except GH_LINK and
 * UNION_PAY are enabled; behaviors and features start empty and are only ever added to.
 */
package io.mpos.transactions.abort;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.helper.Log;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Container for processing options, accessory behaviors and features
 *
 */
public class ProcessingOptionsContainer {

    /**
     * The two defaults differ only in their allowances; both use priority 0, the DEFAULT CVM and a
     * zero limit.
     */
    private final ProcessingOptions defaultAllowedOptions;
    private final ProcessingOptions defaultBlockedOptions;

    /**
     * Holds every enum value, so the supported check in isSchemeSupported rejects nothing as
     * constructed.
     */
    private final EnumSet<PaymentDetailsScheme> supportedSchemes;
    /**
     * GH_LINK and UNION_PAY are left out; they can still resolve to allowed options through an
     * explicit scheme/source entry.
     */
    private final EnumSet<PaymentDetailsScheme> enabledSchemes;

    private Map<PaymentDetailsSource, ProcessingOptions> sourceOptions;
    /**
     * The inner map for a scheme is created on its first entry.
     */
    private Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> schemeSourceOptions;

    private EnumSet<ProcessingOptions.AccessoryBehavior> accessoryBehaviors;
    private EnumSet<ProcessingOptions.Feature> features;

    public ProcessingOptionsContainer() {
        this.sourceOptions = new HashMap<>();
        this.schemeSourceOptions = new HashMap<>();

        this.accessoryBehaviors = EnumSet.noneOf(ProcessingOptions.AccessoryBehavior.class);
        this.features = EnumSet.noneOf(ProcessingOptions.Feature.class);

        this.defaultAllowedOptions = createAllowedDefaults();
        this.defaultBlockedOptions = createBlockedDefaults();

        this.supportedSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
        this.enabledSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
        this.enabledSchemes.remove(PaymentDetailsScheme.GH_LINK);
        this.enabledSchemes.remove(PaymentDetailsScheme.UNION_PAY);
    }

    private ProcessingOptions createAllowedDefaults() {
        ProcessingOptions temp = new ProcessingOptions();
        temp.setAllowance(ProcessingOptions.Allowance.ALLOWED);
        temp.setOfflineAllowance(ProcessingOptions.Allowance.ALLOWED);
        temp.setPriority(0);
        temp.setCardholderVerificationMethod(ProcessingOptions.CardholderVerificationMethod.DEFAULT);
        temp.setLimit(BigDecimal.ZERO);
        return temp;
    }

    private ProcessingOptions createBlockedDefaults() {
        ProcessingOptions temp;
        temp = new ProcessingOptions();
        temp.setAllowance(ProcessingOptions.Allowance.BLOCKED);
        temp.setOfflineAllowance(ProcessingOptions.Allowance.BLOCKED);
        temp.setPriority(0);
        temp.setCardholderVerificationMethod(ProcessingOptions.CardholderVerificationMethod.DEFAULT);
        temp.setLimit(BigDecimal.ZERO);
        return temp;
    }

    public EnumSet<ProcessingOptions.AccessoryBehavior> getAccessoryBehaviors() {
        // Returns the live set, so changes made by the caller alter this container.
        return this.accessoryBehaviors;
    }

    public void addAccessoryBehavior(ProcessingOptions.AccessoryBehavior behavior) {
        this.accessoryBehaviors.add(behavior);
    }

    public void putSchemeSourceOptions(PaymentDetailsScheme scheme, PaymentDetailsSource source, ProcessingOptions options) {
        Map<PaymentDetailsSource, ProcessingOptions> sourceMap;
        // Later entries for the same scheme share one inner map, and a repeated source overwrites
        // the earlier options.
        if (!this.schemeSourceOptions.containsKey(scheme)) {
            sourceMap = new HashMap<>();
            schemeSourceOptions.put(scheme, sourceMap);
        } else {
            sourceMap = schemeSourceOptions.get(scheme);
        }

        sourceMap.put(source, options);
    }

    public void putSourceOptions(PaymentDetailsSource source, ProcessingOptions options) {
        this.sourceOptions.put(source, options);
    }

    public boolean hasFeature(ProcessingOptions.Feature feature) {
        return this.features.contains(feature);
    }

    public boolean isSchemeSupported(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        boolean result;
        if (!this.supportedSchemes.contains(scheme)) {
            result = false;
            Log.t("ProcessingOptionsContainer", "The SDK currently does not support the respective scheme: " + scheme);
        } else if (getOptions(scheme, source).getAllowance() != ProcessingOptions.Allowance.ALLOWED) {
            Log.t("ProcessingOptionsContainer", "The server has blocked the usage of scheme " + scheme + " for source " + source);
            result = false;
        } else {
            Log.t("ProcessingOptionsContainer", "The scheme " + scheme + " using source " + source + " is supported");
            result = true;
        }

        return result;
    }

    public boolean isSourceAllowed(PaymentDetailsSource source) {
        // Schemes are ignored here; a source with no entry falls back to the allowed default and
        // gives true.
        if (this.sourceOptions.containsKey(source)) {
            return ProcessingOptions.Allowance.ALLOWED.equals(this.sourceOptions.get(source).getAllowance());
        } else {
            return ProcessingOptions.Allowance.ALLOWED.equals(this.defaultAllowedOptions.getAllowance());
        }
    }

    public void addFeature(ProcessingOptions.Feature feature) {
        this.features.add(feature);
    }

    public boolean requiresCreditDebitSelection() {
        // Either of the two behaviors is enough to require a selection.
        return this.accessoryBehaviors.contains(ProcessingOptions.AccessoryBehavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT) ||
                this.accessoryBehaviors.contains(ProcessingOptions.AccessoryBehavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER);
    }

    public boolean usesDefaultCvm(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        boolean result;
        // The CVM comes from the same three-tier lookup, so a scheme with no entries uses the
        // default CVM.
        if (getOptions(scheme, source).getCardholderVerificationMethod() != ProcessingOptions.CardholderVerificationMethod.DEFAULT) {
            result = false;
            Log.t("ProcessingOptionsContainer", "The scheme " + scheme + " using source " + source + " should use non-default CVM");
        } else {
            Log.t("ProcessingOptionsContainer", "The scheme " + scheme + " using source " + source + " should use default CVM");
            result = true;
        }
        return result;
    }

    public ProcessingOptions getOptions(PaymentDetailsScheme scheme, PaymentDetailsSource source) {
        ProcessingOptions options;

        // An explicit scheme/source entry wins, even for a scheme that is not enabled.
        if (this.schemeSourceOptions.containsKey(scheme) && this.schemeSourceOptions.get(scheme).containsKey(source)) {
            options = this.schemeSourceOptions.get(scheme).get(source);
        } else if (this.sourceOptions.containsKey(source) && enabledSchemes.contains(scheme)) {
            options = this.sourceOptions.get(source);
        } else {
            // For example, UNION_PAY with an ALLOWED source-wide entry but no pair entry ends here
            // and gets the blocked defaults.
            options = enabledSchemes.contains(scheme) ? this.defaultAllowedOptions : this.defaultBlockedOptions;
        }

        return options;
    }

    @Override
    public String toString() {
        // The defaults and scheme sets are not included in this text.
        return "ProcessingOptionsContainer{" +
                ", mSourceSpecificOptions=" + this.sourceOptions +
                ", mSourceAndSchemeSpecificOptions=" + this.schemeSourceOptions +
                ", mAccessoryBehaviors=" + this.accessoryBehaviors +
                ", mFeatures=" + this.features +
                '}';
    }
}
