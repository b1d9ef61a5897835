package cloud.dravenix.dravenix.utils.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts Events to, and (un)registers subscribers with, the default EventBus.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        // Registering the same subscriber twice throws. Pair each register with an unregister.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendEvent(Event event) {
        // Delivered to every subscriber method that takes Event.
        EventBus.getDefault().post(event);
    }
}
