package org.bririvik.io.util.fn;

public interface Action {
    void accept(Object p1);
    /**
     * Shared do-nothing instance; noop() always returns this same object.
     */
    Action NOOP = conf -> { };
    static Action noop() { return NOOP; }
}
