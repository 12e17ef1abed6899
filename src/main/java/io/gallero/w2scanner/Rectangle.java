/*
 * Holds an immutable axis-aligned box as four floats set once by the constructor and read through
 * getters; x and y are the top-left corner, so the tests take a marker's centre as x + width / 2
 * and y + height / 2.
 */
package io.gallero.w2scanner;

/**
 * An axis-aligned rectangle. Native results give it as fractions (0 to 1) of the upright frame.
 */
public final class Rectangle {
    final float x;
    final float y;
    final float width;
    final float height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Rectangle{" +
                "x=" + x + "," +
                "y=" + y + "," +
                "width=" + width + "," +
                "height=" + height +
                "}";
    }
}
