// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.core.mock.provider.factory;

import io.mpos.mock.MockConfiguration;
import io.mpos.transactions.abort.ProcessingOptionsContainer;

public class ProcessingOptionsFactory {
    public ProcessingOptionsFactory() {}
    public ProcessingOptionsContainer createProcessingOptionsContainer(MockConfiguration a0) { return new ProcessingOptionsContainer(); }
}
