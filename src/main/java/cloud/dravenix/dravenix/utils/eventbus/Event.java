package cloud.dravenix.dravenix.utils.eventbus;

/**
 * Message posted on the event bus; the data names what happened (e.g. "orderlist").
 */
public class Event<T> {
    private T data;

    public Event(T data) {
        this.data = data;
    }

    /**
     * Generics are erased, so a subscriber of Event gets every event and must test the data.
     */
    public T getData() {
        return data;
    }
}
