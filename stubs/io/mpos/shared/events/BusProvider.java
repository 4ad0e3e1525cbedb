// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
// The event bus: every posted event goes to each subscriber (the providers).
package io.mpos.shared.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusProvider {
    public interface Subscriber { void onEvent(Object event); }
    private static final BusProvider INSTANCE = new BusProvider();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    public static BusProvider getInstance() { return INSTANCE; }
    public void register(Subscriber s) { subscribers.add(s); }
    public void post(Object event) { for (Subscriber s : subscribers) s.onEvent(event); }
}
