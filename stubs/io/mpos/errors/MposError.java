// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.errors;

public interface MposError {
    ErrorType getErrorType();
    String getDeveloperInfo();
    Exception getException();
    String getInfo();
}
