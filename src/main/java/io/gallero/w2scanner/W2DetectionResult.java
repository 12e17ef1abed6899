/*
 * Immutable holder for one detection call's output: marker rectangles, bounds given as lists of
 * points, and a DetectionStatus. The fields are package-private and are also exposed through
 * getters and toString.
 */
package io.gallero.w2scanner;

import java.util.ArrayList;

public final class W2DetectionResult {
    final ArrayList<Rectangle> markers;
    final ArrayList<ArrayList<Point>> bounds;
    final DetectionStatus detectionStatus;

    public W2DetectionResult(ArrayList<Rectangle> markers, ArrayList<ArrayList<Point>> bounds, DetectionStatus detectionStatus) {
        this.markers = markers;
        this.bounds = bounds;
        this.detectionStatus = detectionStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this result.
     */
    public ArrayList<Rectangle> getMarkers() {
        return markers;
    }

    public ArrayList<ArrayList<Point>> getBounds() {
        return bounds;
    }

    public DetectionStatus getDetectionStatus() {
        return detectionStatus;
    }

    @Override
    public String toString() {
        return "W2DetectionResult{" +
                "markers=" + markers + "," +
                "bounds=" + bounds + "," +
                "detectionStatus=" + detectionStatus +
                "}";
    }
}
