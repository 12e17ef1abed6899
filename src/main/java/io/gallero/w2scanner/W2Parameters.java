/*
 * Carries the label and Tesseract paths to the native create methods of both recognizers. TaxSDK
 * builds it only after checking those paths. This constructor itself accepts any values, including
 * null.
 */
package io.gallero.w2scanner;

public final class W2Parameters {
    final String labelTrainedDataPath;
    final String tesseractTrainedDataPath;

    public W2Parameters(String labelTrainedDataPath, String tesseractTrainedDataPath) {
        this.labelTrainedDataPath = labelTrainedDataPath;
        this.tesseractTrainedDataPath = tesseractTrainedDataPath;
    }

    public String getLabelTrainedDataPath() {
        return labelTrainedDataPath;
    }

    public String getTesseractTrainedDataPath() {
        return tesseractTrainedDataPath;
    }

    @Override
    public String toString() {
        return "W2Parameters{" +
                "labelTrainedDataPath=" + labelTrainedDataPath + "," +
                "tesseractTrainedDataPath=" + tesseractTrainedDataPath +
                "}";
    }
}
