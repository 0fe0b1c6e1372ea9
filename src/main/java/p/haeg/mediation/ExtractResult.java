package p.haeg.mediation;

/**
 * What a reader found: the value, and the object or map that held it.
 */
public class ExtractResult<T> {
    public final T value;
    public final Object data;

    public ExtractResult(T value, Object data) {
        this.value = value;
        this.data = data;
    }

    public T getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }

    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
