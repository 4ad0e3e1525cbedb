// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.errors;

import io.mpos.shared.errors.DefaultMposError;

public class MposRuntimeException extends RuntimeException {
    private final MposError error;
    public MposRuntimeException(DefaultMposError a0) { super(String.valueOf(a0)); error = a0; }
    public MposRuntimeException(ErrorType a0, String a1) { this(new DefaultMposError(a0, a1)); }
    public MposError getError() { return error; }
}
