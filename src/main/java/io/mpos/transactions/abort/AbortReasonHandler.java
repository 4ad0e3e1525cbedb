package io.mpos.transactions.abort;

import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Helper class to apply an {@link AbortReason} to a Transaction
 */
public final class AbortReasonHandler {

    /**
     * Applies the provided <code>abortReason</code> to the <code>transaction</code> by setting the transaction status and status details. The
     * <code>abortReason</code> is used to determine the values.
     *
     * @param abortReason abort reason to apply
     * @param transaction transaction on which the abort reason is applied
     */
    public static void applyAbortReason(final AbortReason abortReason, final DefaultTransaction transaction) {
        // A null abortReason throws NullPointerException here. Any constant not listed leaves the
        // transaction untouched. Each case sets status and details code together, so they always
        // match.
        switch (abortReason) {
            case MERCHANT_ABORTED:
                transaction.setStatus(TransactionStatus.ABORTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                break;
            case ACCESSORY_ERROR:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR);
                break;
            case ACCESSORY_NOT_WHITELISTED:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_SERVER_ACCESSORY_NOT_ASSIGNED_TO_MERCHANT);
                break;
        }


    }

}
