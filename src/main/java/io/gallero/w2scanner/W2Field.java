/*
 * Immutable result of field recognition: the recognized text, its FieldType and the rectangle
 * where it was found.
 */
package io.gallero.w2scanner;

public final class W2Field {
    final String value;
    final FieldType type;
    final Rectangle bounds;

    public W2Field(String value, FieldType type, Rectangle bounds) {
        this.value = value;
        this.type = type;
        this.bounds = bounds;
    }

    public String getValue() {
        return value;
    }

    public FieldType getType() {
        return type;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public String toString() {
        return "W2Field{" +
                "value=" + value + "," +
                "type=" + type + "," +
                "bounds=" + bounds +
                "}";
    }
}
