// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.internal.processors.impl;

import io.mpos.internal.processors.ProcessorServices;
import io.mpos.internal.processors.TransactionProcessor;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;

public class TransactionProcessorImpl implements TransactionProcessor {
    public TransactionProcessorImpl(DeviceInformation a0, ProcessorServices a1, Provider a2, ProviderOptions a3) {}
}
