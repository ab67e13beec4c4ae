/*
 * Stand-in for the event bus bundled in the Rong IM SDK (io.rong.eventbus.EventBus), which no
 * registry serves: a bus of its own (apart from org.greenrobot's default bus), built on the served
 * org.greenrobot.eventbus library, so subscribers mark their methods with its @Subscribe.
 */
package io.rong.eventbus;

public class EventBus {

    private static final EventBus sDefault = new EventBus();

    private final org.greenrobot.eventbus.EventBus mBus = org.greenrobot.eventbus.EventBus.builder().build();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    /** Hands the event to the @Subscribe methods of the registered subscribers that take it. */
    public void post(Object event) {
        mBus.post(event);
    }
}
