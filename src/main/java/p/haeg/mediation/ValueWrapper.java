package p.haeg.mediation;

/**
 * A stored value; empty when nothing was stored.
 */
public class ValueWrapper<T> {
    public T value;
}
