/*
 * Mutable key-value pair for Map.Entry built from two strings; key and value are stored as Object
 * and cast to K and V on every read.
 */
package com.branotro.util;

import java.util.Map;

public class MyEntry<K, V> implements Map.Entry<K, V> {
    public final Object key;
    public Object value;

    public MyEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final K getKey() {
        return (K) this.key;
    }

    @Override
    public final V getValue() {
        return (V) this.value;
    }

    @Override
    public final V setValue(V value) {
        // The previous value is returned, as Map.Entry.setValue requires.
        Object oldValue = this.value;
        this.value = value;
        return (V) oldValue;
    }
}
