/*
 * Immutable pair of a recognized year and the rectangle it was read from.
 */
package io.gallero.w2scanner;

public final class W2YearRecognitionResult {
    final int year;
    final Rectangle bounds;

    public W2YearRecognitionResult(int year, Rectangle bounds) {
        this.year = year;
        this.bounds = bounds;
    }

    public int getYear() {
        return year;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public String toString() {
        return "W2YearRecognitionResult{" +
                "year=" + year + "," +
                "bounds=" + bounds +
                "}";
    }
}
