#include <jni.h>

extern "C" JNIEXPORT jstring JNICALL
Java_io_gallero_w2scanner_Nate_stringFromJNI(JNIEnv *env, jobject /* this */) {
    return env->NewStringUTF("Hello from C++");
}
