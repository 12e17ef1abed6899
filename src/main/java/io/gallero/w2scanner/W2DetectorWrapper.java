/*
 * Java face of a native form detector. The static native create returns an instance for a cascade
 * path and an XML path. CppProxy holds the native handle and forwards detectForms with the NV21
 * bytes, the frame size and the rotation. Native memory is freed through destroy or, failing that,
 * the finalizer.
 */
package io.gallero.w2scanner;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class W2DetectorWrapper {

    public abstract W2DetectionResult detectForms(
            byte[] nv21Image,
            int imageWidth, int imageHeight,
            int frameRotationDegrees);

    public static native W2DetectorWrapper create(
            String cascadePath,
            String xmlPath);

    private static final class CppProxy extends W2DetectorWrapper {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle, so every proxy holds a nonzero native reference.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // getAndSet lets only the first caller run nativeDestroy, even if destroy and the
            // finalizer race, so the handle is freed at most once.
            if (!this.destroyed.getAndSet(true)) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }

        @Override
        public W2DetectionResult detectForms(
                byte[] nv21Image,
                int imageW, int imageH,
                int frameRotationDegrees
        ) {
            // This check runs only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_detectForms(this.nativeRef, nv21Image, imageW, imageH, frameRotationDegrees);
        }

        private native W2DetectionResult native_detectForms(long _nativeRef, byte[] nv21Image, int imageW, int imageH, int frameRotationDegrees);
    }
}
