/*
 * Gives a two-way lookup between enum constants and values. The constructor fills a forward and a
 * reverse HashMap from each {constant, value} row, and getValue and getEnum read them.
 */
package com.miremex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps enum constants to values and back, built from rows of {constant, value}.
 */
public class EnumMapper<V> {
    private final Map<Enum<?>, V> values = new HashMap<>();
    private final Map<V, Enum<?>> constants = new HashMap<>();

    @SuppressWarnings("unchecked")
    public EnumMapper(Object[][] rows) {
        for (Object[] row : rows) {
            values.put((Enum<?>) row[0], (V) row[1]);
            // If two rows share a value, the later row's constant wins in the reverse map. Any key
            // that is missing returns null.
            constants.put((V) row[1], (Enum<?>) row[0]);
        }
    }

    public V getValue(Enum<?> constant) {
        return values.get(constant);
    }

    @SuppressWarnings("unchecked")
    public <E extends Enum<E>> E getEnum(V value) {
        return (E) constants.get(value);
    }
}
