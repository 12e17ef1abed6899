/*
 * Entry point that builds native detector and recognizer wrappers from one immutable set of file
 * paths held in Parameters. The native library is loaded when the class initializes, and each
 * factory method then creates a new wrapper through its native create method. Both recognizer
 * factories first check that the label and Tesseract paths exist and are readable, throwing
 * IllegalArgumentException otherwise, and then pass a fresh W2Parameters. The detector factory
 * passes its paths straight through with no check. Parameters is created only through its Builder.
 */
package io.gallero.w2scanner;

import java.io.File;
import java.io.Serializable;

public class TaxSDK {

    static {
        // Runs once when the class initializes; if the library cannot be found, class loading
        // fails with UnsatisfiedLinkError before any factory runs.
        System.loadLibrary("w2android");
    }

    private final Parameters parameters;

    public TaxSDK(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Neither path is checked here. The XML path is the label path joined with
     * "/W2TrainedData.xml"; a null label path becomes "null/W2TrainedData.xml" by string
     * concatenation.
     */
    public W2DetectorWrapper w2Detector() {
        return W2DetectorWrapper.create(parameters.w2CascadePath, parameters.labelTrainedDataPath + "/W2TrainedData.xml");
    }

    public W2RecognizerWrapper w2Recognizer() {
        // Both the label and Tesseract paths must exist and be readable before native create is
        // called. The recognizer reads no cascade, so that path is not checked.
        ensureW2ParametersAreValid();
        return W2RecognizerWrapper.create(buildW2Parameters());
    }

    /**
     * Validates the same two paths as w2Recognizer, and the year recognizer gets its own new
     * W2Parameters.
     */
    public YearRecognizerWrapper w2YearRecognizer() {
        ensureW2ParametersAreValid();
        return YearRecognizerWrapper.create(buildW2Parameters());
    }

    /**
     * Checks only the cascade path, using the same null, exists and readable tests.
     */
    private void ensureCascadePathIsValid() {
        ensureFileExistsAndReadable("W2 cascade", parameters.w2CascadePath);
    }

    private void ensureW2ParametersAreValid() {
        ensureFileExistsAndReadable("W2 Label Detector", parameters.labelTrainedDataPath);
        ensureFileExistsAndReadable("Tesseract", parameters.tesseractTrainedDataPath);
    }

    /**
     * The tests run in the order null, exists, readable, and the first failure throws
     * IllegalArgumentException naming the module. The null test comes first because new File(null)
     * would throw NullPointerException instead of this message.
     */
    private void ensureFileExistsAndReadable(String moduleName, String path) {
        if (path == null) {
            throw new IllegalArgumentException("Path to " + moduleName + " is null. Did you forgot to specify it?");
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new IllegalArgumentException(moduleName + " file does not exist: " + file);
        }
        if (!file.canRead()) {
            throw new IllegalArgumentException(moduleName + " file exist, but not readable: " + file);
        }
    }

    /**
     * Builds a new object on each call from the two recognizer paths; the cascade path is not
     * carried over.
     */
    private W2Parameters buildW2Parameters() {
        return new W2Parameters(parameters.labelTrainedDataPath, parameters.tesseractTrainedDataPath);
    }

    /**
     * Parameters to construct various SDK modules with it
     */
    public static class Parameters implements Serializable {

        /**
         * Set once by the private constructor and read directly by TaxSDK, which is in the same
         * package.
         */
        final String labelTrainedDataPath;
        final String tesseractTrainedDataPath;
        final String w2CascadePath;

        /**
         * Private, so Builder.build is the only way to get an instance; the builder's current
         * values are copied, so later builder changes do not reach an instance already built.
         */
        private Parameters(Builder builder) {
            labelTrainedDataPath = builder.labelTrainedDataPath;
            tesseractTrainedDataPath = builder.tesseractTrainedDataPath;
            w2CascadePath = builder.w2CascadePath;
        }

        @Override
        public String toString() {
            return "Parameters{" +
                    "labelTrainedDataPath='" + labelTrainedDataPath + '\'' +
                    ", tesseractTrainedDataPath='" + tesseractTrainedDataPath + '\'' +
                    ", w2CascadePath='" + w2CascadePath + '\'' +
                    '}';
        }

        /**
         * Two instances are equal when all three paths match, and two nulls count as a match.
         * Using getClass rather than instanceof also rejects subclasses.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Parameters that = (Parameters) o;

            if (labelTrainedDataPath != null ? !labelTrainedDataPath.equals(that.labelTrainedDataPath) : that.labelTrainedDataPath != null)
                return false;
            if (tesseractTrainedDataPath != null ? !tesseractTrainedDataPath.equals(that.tesseractTrainedDataPath) : that.tesseractTrainedDataPath != null)
                return false;
            return w2CascadePath != null ? w2CascadePath.equals(that.w2CascadePath) : that.w2CascadePath == null;
        }

        /**
         * Combines the three string hashes with the multiplier 31 and uses 0 for a null path, so
         * equal objects get equal hashes. If all paths are null, the result stays 0 through each
         * step.
         */
        @Override
        public int hashCode() {
            int result = labelTrainedDataPath != null ? labelTrainedDataPath.hashCode() : 0;
            result = 31 * result + (tesseractTrainedDataPath != null ? tesseractTrainedDataPath.hashCode() : 0);
            result = 31 * result + (w2CascadePath != null ? w2CascadePath.hashCode() : 0);
            return result;
        }

        /**
         * Setters may be called in any order and accept null. Neither they nor build check
         * anything; only the recognizer factories of TaxSDK check two of the paths.
         */
        public static final class Builder {
            private String labelTrainedDataPath;
            private String tesseractTrainedDataPath;
            private String w2CascadePath;

            public Builder() {
            }

            /**
             * Starts from an existing Parameters so one path can be changed and a new instance
             * built.
             */
            public Builder(Parameters copy) {
                this.labelTrainedDataPath = copy.labelTrainedDataPath;
                this.tesseractTrainedDataPath = copy.tesseractTrainedDataPath;
                this.w2CascadePath = copy.w2CascadePath;
            }

            /**
             * Each setter overwrites the stored value and returns this so calls can be chained.
             */
            public Builder labelTrainedDataPath(String val) {
                labelTrainedDataPath = val;
                return this;
            }

            public Builder tesseractTrainedDataPath(String val) {
                tesseractTrainedDataPath = val;
                return this;
            }

            public Builder w2CascadePath(String val) {
                w2CascadePath = val;
                return this;
            }

            public Parameters build() {
                return new Parameters(this);
            }
        }
    }

}
