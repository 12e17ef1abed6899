/*
 * Loads the nate-lib native library on class initialization and exposes one native string call.
 */
package io.gallero.w2scanner;

public class Nate {

    static {
        System.loadLibrary("nate-lib");
    }

    public native String stringFromJNI();
}
