package io.gallero.w2scanner;

/**
 * A point of a detected form's bounds, as fractions (0 to 1) of the upright frame.
 */
public final class Point {
    final float x;
    final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x + "," +
                "y=" + y +
                "}";
    }
}
