/*
 * Narrows a set of open card interfaces to those the processing options allow. Magstripe is kept
 * if magnetic stripe or its fallback is allowed, ICC if ICC is allowed, and NFC if either NFC
 * source is allowed. The result is a new set, and the input set is not changed.
 */
package io.mpos.cardremoval;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.transactions.abort.ProcessingOptionsContainer;

import java.util.EnumSet;

public class ActiveInterfaceFilter {

    /**
     * The result is always a subset of open, so an empty open set yields an empty result. Any
     * interface value other than the three handled cases is left out.
     */
    public static EnumSet<AbstractCardProcessingModule.ActiveInterface> filterActiveInterfaces(
            ProcessingOptionsContainer options,
            EnumSet<AbstractCardProcessingModule.ActiveInterface> open) {
        EnumSet<AbstractCardProcessingModule.ActiveInterface> result = EnumSet.noneOf(AbstractCardProcessingModule.ActiveInterface.class);
        for (AbstractCardProcessingModule.ActiveInterface activeInterface : open) {
            switch (activeInterface) {
                case MAGSTRIPE: {
                    if (hasMagstripe(options)) {
                        result.add(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE);
                    }
                    break;
                }
                case ICC: {
                    if (hasICC(options)) {
                        result.add(AbstractCardProcessingModule.ActiveInterface.ICC);
                    }
                    break;
                }
                case NFC: {
                    if (hasNFC(options)) {
                        result.add(AbstractCardProcessingModule.ActiveInterface.NFC);
                    }
                    break;
                }
            }
        }
        return result;
    }

    private static boolean hasMagstripe(
            ProcessingOptionsContainer options) {
        // Allowing only the fallback swipe is enough to keep the magstripe interface open.
        if (options.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE) ||
                options.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK)) {
            return true;
        }
        return false;
    }

    private static boolean hasICC(
            ProcessingOptionsContainer options) {
        if (options.isSourceAllowed(PaymentDetailsSource.ICC)) {
            return true;
        }
        return false;
    }

    private static boolean hasNFC(
            ProcessingOptionsContainer options) {
        // Either contactless source, magstripe-style or chip-style, keeps the single NFC
        // interface.
        if (options.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE) ||
                options.isSourceAllowed(PaymentDetailsSource.NFC_ICC)) {
            return true;
        }
        return false;
    }
}
