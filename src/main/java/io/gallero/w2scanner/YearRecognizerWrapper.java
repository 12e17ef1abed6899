/*
 * Java face of the native year recognizer, created natively from W2Parameters. CppProxy wraps the
 * native handle and forwards recognizeYear with the NV21 bytes and rotation, returning a
 * W2YearRecognitionResult. The native object is released once, by destroy or by the finalizer.
 */
package io.gallero.w2scanner;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class YearRecognizerWrapper {

    public abstract W2YearRecognitionResult recognizeYear(
            byte[] nv21Image,
            int frameRotationDegrees);

    public static native YearRecognizerWrapper create(
            W2Parameters w2Parameters);

    private static final class CppProxy extends YearRecognizerWrapper {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Refuses a zero handle, so every proxy refers to a native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // getAndSet ensures nativeDestroy runs at most once across destroy and finalize.
            if (!this.destroyed.getAndSet(true)) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public W2YearRecognitionResult recognizeYear(
                byte[] nv21Image,
                int frameRotationDegrees) {
            // Evaluated only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_recognizeYear(this.nativeRef, nv21Image, frameRotationDegrees);
        }

        private native W2YearRecognitionResult native_recognizeYear(long _nativeRef, byte[] nv21Image, int frameRotationDegrees);
    }
}
