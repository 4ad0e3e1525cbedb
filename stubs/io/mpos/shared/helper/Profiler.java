// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.helper;

public class Profiler {
    private static final Profiler INSTANCE = new Profiler();
    public static Profiler getInstance() { return INSTANCE; }
    public void endMeasurement(Profiler.Category a0, String a1) {}
    public void persistFromTriggerSource(Profiler.TriggerSource a0) {}
    public void resetFromTriggerSource(Profiler.TriggerSource a0) {}
    public void beginMeasurement(Profiler.Category a0, String a1) {}
    public void endMeasurementWithError(Profiler.Category a0, String a1) {}
    public void setAccessoryIdentifier(String a0) {}
    public enum Category {
        TRANSACTION_PROVIDER_TRANSACTION_PROCESS, TRANSACTION_REFUND, TRANSACTION_PROCESSING_ABORT, TRANSACTION_PROCESSING_ERROR, TRANSACTION_PROCESSING_EXECUTE, TRANSACTION_PROCESSING_FINALIZE, TRANSACTION_PROCESSING_ON_DEVICE, TRANSACTION_PROCESSING_DETECTING_CARD;
    }
    public enum TriggerSource {
        TRANSACTION_PROVIDER;
    }
}
