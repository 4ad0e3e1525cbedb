/*
 * Holds the changing status of a printing process: a coarse state, a finer state detail, an
 * optional error and display information. Each is set separately through its setter and read back
 * through the PrintingProcessDetails getters.
 */
package io.mpos.cardprocess;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.PrintingProcessDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultPrintingProcessDetails implements PrintingProcessDetails{

    /**
     * Stays null until setState is called, because the constructor only takes the state detail, so
     * getState and getProcessState may return null.
     */
    PrintingProcessDetailsState state;
    MposError error;
    String[] information;
    PrintingProcessDetailsStateDetails stateDetails;

    public DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails stateDetails){
        this.stateDetails = stateDetails;
    }


    public PrintingProcessDetailsState getProcessState() {
        return state;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    public void setState(PrintingProcessDetailsState state) {
        this.state = state;
    }

    public void setStateDetails(PrintingProcessDetailsStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public void setInformation(String[] information) {
        this.information = Helper.ensureStringArrayWithSize(information, 2);
    }

    public PrintingProcessDetailsStateDetails getProcessStateDetails() {
        return stateDetails;
    }

    @Override
    public MposError getError() {
        return error;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to it shows up in this object.
     */
    @Override
    public String[] getInformation() {
        return this.information;
    }

    /**
     * Widens the result to Enum for the interface; the value is the same object getProcessState
     * returns.
     */
    @Override
    public Enum getState() {
        return getProcessState();
    }

    @Override
    public Enum getStateDetails() {
        return getProcessStateDetails();
    }

    @Override
    public String toString() {
        return "DefaultPrintingProcessDetails{" +
                "mDetails=" + stateDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }
}
