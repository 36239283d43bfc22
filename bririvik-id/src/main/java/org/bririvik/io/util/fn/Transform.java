/*
 * Single-method function mapping one object to another, untyped.
 */
package org.bririvik.io.util.fn;

public interface Transform {
    Object apply(Object value);
}
