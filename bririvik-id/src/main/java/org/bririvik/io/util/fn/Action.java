/*
 * Single-method callback taking any object; the shared NOOP ignores it.
 */
package org.bririvik.io.util.fn;

public interface Action {
    void accept(Object value);
    Action NOOP = value -> { };
    static Action noop() { return NOOP; }
}
