/*
 * Java face of the native field recognizer. The native create takes W2Parameters and returns an
 * instance. CppProxy forwards recognizeFields with the NV21 bytes and rotation, passing no width
 * or height, and returns the native list of W2Field. The handle is freed once through destroy or
 * the finalizer.
 */
package io.gallero.w2scanner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class W2RecognizerWrapper {

    public abstract ArrayList<W2Field> recognizeFields(
            byte[] nv21Image,
            int frameRotationDegrees);

    public static native W2RecognizerWrapper create(
            W2Parameters recognizerParameters);

    private static final class CppProxy extends W2RecognizerWrapper {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused at construction, so later native calls always get a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // The atomic flag makes a second destroy, or a finalizer after an explicit destroy, do
            // nothing.
            if (!this.destroyed.getAndSet(true)) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public ArrayList<W2Field> recognizeFields(
                byte[] nv21Image,
                int frameRotationDegrees) {
            // This guard has effect only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_recognizeFields(this.nativeRef, nv21Image, frameRotationDegrees);
        }

        private native ArrayList<W2Field> native_recognizeFields(long _nativeRef, byte[] nv21Image, int frameRotationDegrees);
    }
}
