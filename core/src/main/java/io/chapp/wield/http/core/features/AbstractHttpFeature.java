/*
 * Base feature that keeps the attribute values of the annotation it was built from, keyed by
 * attribute name, with "value" as the default key. Subclasses read these values while their
 * settings are applied. Both lifecycle hooks do nothing unless a subclass overrides them.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;

import java.util.Map;
import java.util.function.Function;

public abstract class AbstractHttpFeature implements HttpFeature {

    /**
     * Kept as passed in; it is not copied.
     */
    private final Map<String, Object> values;

    public AbstractHttpFeature(Map<String, Object> values) {
        this.values = values;
    }

    public Object getValue() {
        return getValue("value");
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public String getString() {
        return getString("value");
    }

    public String getString(String name) {
        // Returns null when the key is absent or maps to null, and otherwise the value's toString,
        // so a number 7 gives "7".
        return getAnd(name, Object::toString);
    }

    private <T> T getAnd(String name, Function<Object, T> transform) {
        Object value = getValue(name);
        if (value != null) {
            return transform.apply(value);
        }

        return null;
    }

    public void applySettings(RequestContext requestContext) {
    }

    public void preProcess(final RequestContext requestContext) {}
}
