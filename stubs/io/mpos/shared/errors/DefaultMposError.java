// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.errors;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;

public class DefaultMposError implements MposError {
    private ErrorType type;
    private String info;
    private Exception exception;
    public DefaultMposError(ErrorType a0) { type = a0; }
    public DefaultMposError(Exception a0) { this(ErrorType.INTERNAL_INCONSISTENCY, String.valueOf(a0)); exception = a0; }
    public DefaultMposError(ErrorType a0, String a1) { type = a0; info = a1; }
    public void add(Exception a0) { exception = a0; }
    public void setInfo(String a0) { info = a0; }
    public ErrorType getErrorType() { return type; }
    public String getDeveloperInfo() { return info; }
    public Exception getException() { return exception; }
    public String getInfo() { return info; }
    public String toString() { return type + ": " + info; }
}
