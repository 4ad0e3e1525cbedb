/*
 * Describes one step of a transaction process: coarse state, finer state detail, display
 * information and an optional error, all fixed at construction. There are no setters, so each step
 * is a new instance. equals and hashCode compare every field, so two instances with the same
 * content compare equal and hash alike.
 */
package io.mpos.cardprocess;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultTransactionProcessDetails implements TransactionProcessDetails {
    private TransactionProcessDetailsState state;
    private TransactionProcessDetailsStateDetails stateDetails;
    private MposError error;
    private String[] information;

    /**
     * Leaves error null; the four-argument form attaches an error.
     */
    public DefaultTransactionProcessDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails,
                                            String[] information) {
        this.state = state;
        this.stateDetails = stateDetails;
        this.information = Helper.ensureStringArrayWithSize(information, 2);
    }

    public DefaultTransactionProcessDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails,
                                            String[] information, MposError error) {
        this.state = state;
        this.stateDetails = stateDetails;
        this.information = Helper.ensureStringArrayWithSize(information, 2);
        this.error = error;
    }

    public TransactionProcessDetailsState getProcessState() {
        return state;
    }


    public TransactionProcessDetailsStateDetails getProcessStateDetails() {
        return stateDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass())
            return false;

        DefaultTransactionProcessDetails that = (DefaultTransactionProcessDetails) o;

        // State and detail are compared by identity. For enum constants this is the same as
        // equals, and it also handles null on either side.
        if (state != that.state)
            return false;
        if (stateDetails != that.stateDetails)
            return false;
        if (error != null ? !error.equals(that.error) : that.error != null)
            return false;
        // Compares element by element: two distinct arrays holding the same strings in the same
        // order are equal, and two null arrays are also equal.
        return Arrays.equals(information, that.information);

    }

    @Override
    public MposError getError() {
        return error;
    }

    @Override
    public String[] getInformation() {
        return information;
    }

    @Override
    public TransactionProcessDetailsState getState() {
        return getProcessState();
    }

    @Override
    public TransactionProcessDetailsStateDetails getStateDetails() {
        return getProcessStateDetails();
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals uses, counting each null as 0, with multiplier
        // 31; for example, all fields null gives 31*(31*(31*0+0)+0)+0 = 0.
        int result = state != null ? state.hashCode() : 0;
        result = 31 * result + (stateDetails != null ? stateDetails.hashCode() : 0);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        result = 31 * result + (information != null ? Arrays.hashCode(information) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DefaultTransactionProcessDetails{" +
                "mState=" + state +
                ", mDetails=" + stateDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }
}
