/*
 * Type tags carried by each W2Field returned from field recognition.
 */
package io.gallero.w2scanner;

public enum FieldType {
    UNKNOWN,
    SSA,
    EIN,
    BOX_1,
    BOX_4,
    BOX_7
}
