/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package org.bririvik.id;

public class EmptyPlaceholder {
}
