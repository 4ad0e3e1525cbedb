// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.process;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;

public class DefaultCardProcessDetails implements CardProcessDetails {
    public DefaultCardProcessDetails() {}
    public DefaultCardProcessDetails(DefaultCardProcessDetails a0) {}
    public CardProcessDetailsState getState() { return null; }
    public CardProcessDetailsStateDetails getStateDetails() { return null; }
    public MposError getError() { return null; }
    public double[] getInformation() { return null; }
    public void setState(CardProcessDetailsState a0) {}
    public void setStateDetails(CardProcessDetailsStateDetails a0) {}
    public void setInformation(String[] a0) {}
    public void setError(MposError a0) {}
}
