/*
 * Status codes reported by W2DetectionResult: four OK variants and three error kinds.
 */
package io.gallero.w2scanner;

public enum DetectionStatus {
    OK,
    OK_SMALLSIZE,
    OK_BADANGLE,
    OK_BADASPECTRATIO,
    ERROR_NOTHINGDETECTED,
    ERROR_BRIGHTNESS,
    ERROR_NOISE
}
