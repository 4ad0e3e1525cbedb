// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.provider;

import io.mpos.platform.EventDispatcher;

public class PlatformToolkit {
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    public EventDispatcher getEventDispatcher() { return eventDispatcher; }
}
