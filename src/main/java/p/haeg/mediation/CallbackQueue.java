package p.haeg.mediation;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Items waiting their turn, in arrival order, safe to add to from any thread.
 */
public class CallbackQueue<T> extends CopyOnWriteArrayList<T> {
}
