// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.errors;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;

public class DefaultMposError implements MposError {
    public DefaultMposError(ErrorType a0) {}
    public DefaultMposError(Exception a0) {}
    public DefaultMposError(ErrorType a0, String a1) {}
    public void add(Exception a0) {}
    public void setInfo(String a0) {}
    public ErrorType getErrorType() { return null; }
    public String getDeveloperInfo() { return null; }
    public Exception getException() { return null; }
    public String getInfo() { return null; }
}
