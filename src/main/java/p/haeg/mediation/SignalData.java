package p.haeg.mediation;

/**
 * A signal about an ad, with its value.
 */
public class SignalData<T> {
    public final T value;

    public SignalData(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
