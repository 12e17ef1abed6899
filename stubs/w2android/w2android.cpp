// Stand-in for w2android, the native W-2 vision engine (cascade and label models, OCR) that the
// Java wrappers call. The real engine can't be had here, so this plain replacement does the work
// on the frame it is given:
// - the detector finds the light sheet on a darker background by a luma threshold and reads its
//   corners; it reads neither the cascade file nor the label XML, since no W-2 models exist here;
// - the field and year recognizers hand the reading of text to Tesseract (libtesseract) and pick
//   the fields from its lines and words; they do not read the label data either. Their calls get
//   no frame size, so the frame is taken as a 4:3 landscape camera frame (640x480 from 460800
//   NV21 bytes).
// Every result is in the upright picture, the luma plane turned clockwise by frameRotationDegrees,
// with coordinates as fractions (0 to 1) of its width and height.

#include <jni.h>
#include <tesseract/capi.h>

#include <algorithm>
#include <cmath>
#include <regex>
#include <string>
#include <vector>

namespace {

struct Luma {
    std::vector<unsigned char> pixels;
    int width;
    int height;
};

struct Detector {
};

struct Recognizer {
    TessBaseAPI *api;
};

// The luma plane (the first w*h bytes of NV21) turned clockwise by rotationDegrees (0, 90, 180 or
// 270). Sets a Java exception and gives no pixels when the array is too short.
Luma uprightLuma(JNIEnv *env, jbyteArray nv21, int w, int h, int rotationDegrees) {
    std::vector<unsigned char> source(static_cast<size_t>(w) * h);
    env->GetByteArrayRegion(nv21, 0, w * h, reinterpret_cast<jbyte *>(source.data()));
    if (env->ExceptionCheck()) {
        return Luma{{}, 0, 0};
    }
    int turns = ((rotationDegrees / 90) % 4 + 4) % 4;
    Luma out{std::vector<unsigned char>(source.size()), turns % 2 ? h : w, turns % 2 ? w : h};
    for (int y = 0; y < h; ++y) {
        for (int x = 0; x < w; ++x) {
            int ux = x, uy = y;
            if (turns == 1) {
                ux = h - 1 - y;
                uy = x;
            } else if (turns == 2) {
                ux = w - 1 - x;
                uy = h - 1 - y;
            } else if (turns == 3) {
                ux = y;
                uy = w - 1 - x;
            }
            out.pixels[static_cast<size_t>(uy) * out.width + ux] = source[static_cast<size_t>(y) * w + x];
        }
    }
    return out;
}

jobject newArrayList(JNIEnv *env) {
    jclass cls = env->FindClass("java/util/ArrayList");
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "()V"));
}

void add(JNIEnv *env, jobject list, jobject item) {
    jclass cls = env->FindClass("java/util/ArrayList");
    env->CallBooleanMethod(list, env->GetMethodID(cls, "add", "(Ljava/lang/Object;)Z"), item);
}

jobject newPoint(JNIEnv *env, float x, float y) {
    jclass cls = env->FindClass("io/gallero/w2scanner/Point");
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "(FF)V"), x, y);
}

jobject newRectangle(JNIEnv *env, float x, float y, float width, float height) {
    jclass cls = env->FindClass("io/gallero/w2scanner/Rectangle");
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "(FFFF)V"), x, y, width, height);
}

jobject newProxy(JNIEnv *env, const char *className, void *nativeObject) {
    jclass cls = env->FindClass(className);
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "(J)V"), reinterpret_cast<jlong>(nativeObject));
}

jobject detectionStatus(JNIEnv *env, const char *name) {
    jclass cls = env->FindClass("io/gallero/w2scanner/DetectionStatus");
    return env->GetStaticObjectField(cls, env->GetStaticFieldID(cls, name, "Lio/gallero/w2scanner/DetectionStatus;"));
}

const char *detect(const Luma &luma, int corners[4][2]) {
    long sum = 0;
    int lowest = 255, highest = 0;
    for (unsigned char value : luma.pixels) {
        sum += value;
        lowest = std::min(lowest, static_cast<int>(value));
        highest = std::max(highest, static_cast<int>(value));
    }
    if (sum < 40L * static_cast<long>(luma.pixels.size())) {
        return "ERROR_BRIGHTNESS";
    }
    if (highest - lowest < 48) {
        return "ERROR_NOTHINGDETECTED";
    }
    // Sheet pixels are those at or above the middle luma. Its corners are its extreme points:
    // top-left least x+y, top-right greatest x-y, bottom-right greatest x+y, bottom-left least x-y.
    int threshold = (lowest + highest) / 2;
    long sheetPixels = 0;
    int best[4] = {0, 0, 0, 0};
    for (int y = 0; y < luma.height; ++y) {
        for (int x = 0; x < luma.width; ++x) {
            if (luma.pixels[static_cast<size_t>(y) * luma.width + x] < threshold) {
                continue;
            }
            int keys[4] = {-(x + y), x - y, x + y, y - x};
            for (int i = 0; i < 4; ++i) {
                if (sheetPixels == 0 || keys[i] > best[i]) {
                    best[i] = keys[i];
                    corners[i][0] = x;
                    corners[i][1] = y;
                }
            }
            ++sheetPixels;
        }
    }
    int left = corners[0][0], top = corners[0][1], right = left, bottom = top;
    for (int i = 1; i < 4; ++i) {
        left = std::min(left, corners[i][0]);
        right = std::max(right, corners[i][0]);
        top = std::min(top, corners[i][1]);
        bottom = std::max(bottom, corners[i][1]);
    }
    long boxArea = static_cast<long>(right - left + 1) * (bottom - top + 1);
    if (sheetPixels * 2 < boxArea) {
        return "ERROR_NOISE";
    }
    if (boxArea * 5 < static_cast<long>(luma.pixels.size())) {
        return "OK_SMALLSIZE";
    }
    double topX = corners[1][0] - corners[0][0], topY = corners[1][1] - corners[0][1];
    if (std::fabs(std::atan2(topY, topX)) * 180.0 / M_PI > 10.0) {
        return "OK_BADANGLE";
    }
    double ratio = std::hypot(topX, topY) /
                   std::hypot(corners[3][0] - corners[0][0], corners[3][1] - corners[0][1]);
    if (ratio < 1.2 || ratio > 2.0) {
        return "OK_BADASPECTRATIO";
    }
    return "OK";
}

Recognizer *recognizer(jlong nativeRef) {
    return reinterpret_cast<Recognizer *>(nativeRef);
}

jobject createRecognizer(JNIEnv *env, jobject parameters, const char *proxyClass) {
    jclass cls = env->GetObjectClass(parameters);
    auto path = static_cast<jstring>(env->CallObjectMethod(
            parameters, env->GetMethodID(cls, "getTesseractTrainedDataPath", "()Ljava/lang/String;")));
    const char *chars = path ? env->GetStringUTFChars(path, nullptr) : nullptr;
    std::string pathText = chars ? chars : "null";
    TessBaseAPI *api = TessBaseAPICreate();
    int failed = TessBaseAPIInit3(api, chars, "eng");
    if (chars) {
        env->ReleaseStringUTFChars(path, chars);
    }
    if (failed) {
        TessBaseAPIDelete(api);
        env->ThrowNew(env->FindClass("java/lang/RuntimeException"),
                      ("Tesseract could not load eng from " + pathText).c_str());
        return nullptr;
    }
    return newProxy(env, proxyClass, new Recognizer{api});
}

void destroyRecognizer(jlong nativeRef) {
    Recognizer *self = recognizer(nativeRef);
    TessBaseAPIEnd(self->api);
    TessBaseAPIDelete(self->api);
    delete self;
}

// Takes the frame as 4:3 landscape: n = length * 2 / 3 luma pixels, height = round(sqrt(n * 3 / 4)),
// width = n / height. Gives the upright luma that Tesseract has read.
Luma readText(JNIEnv *env, Recognizer *self, jbyteArray nv21, int rotationDegrees) {
    long n = static_cast<long>(env->GetArrayLength(nv21)) * 2 / 3;
    int h = static_cast<int>(std::lround(std::sqrt(n * 3.0 / 4.0)));
    int w = h ? static_cast<int>(n / h) : 0;
    Luma luma = uprightLuma(env, nv21, w, h, rotationDegrees);
    TessBaseAPISetImage(self->api, luma.pixels.data(), luma.width, luma.height, 1, luma.width);
    TessBaseAPIRecognize(self->api, nullptr);
    return luma;
}

// Calls visit(text, bounds) for each item of the level that Tesseract read, until it returns true.
template<typename Visit>
void eachText(JNIEnv *env, Recognizer *self, const Luma &luma, TessPageIteratorLevel level, Visit visit) {
    TessResultIterator *iterator = TessBaseAPIGetIterator(self->api);
    if (!iterator) {
        return;
    }
    const TessPageIterator *page = TessResultIteratorGetPageIterator(iterator);
    bool done = false;
    do {
        char *text = TessResultIteratorGetUTF8Text(iterator, level);
        int left, top, right, bottom;
        if (text && TessPageIteratorBoundingBox(page, level, &left, &top, &right, &bottom)) {
            float w = static_cast<float>(luma.width), h = static_cast<float>(luma.height);
            done = visit(std::string(text), newRectangle(env, left / w, top / h, (right - left) / w, (bottom - top) / h));
        }
        TessDeleteText(text);
    } while (!done && TessResultIteratorNext(iterator, level));
    TessResultIteratorDelete(iterator);
}

}  // namespace

extern "C" {

JNIEXPORT jobject JNICALL
Java_io_gallero_w2scanner_W2DetectorWrapper_create(JNIEnv *env, jclass, jstring, jstring) {
    return newProxy(env, "io/gallero/w2scanner/W2DetectorWrapper$CppProxy", new Detector());
}

JNIEXPORT void JNICALL
Java_io_gallero_w2scanner_W2DetectorWrapper_00024CppProxy_nativeDestroy(JNIEnv *, jobject, jlong nativeRef) {
    delete reinterpret_cast<Detector *>(nativeRef);
}

JNIEXPORT jobject JNICALL
Java_io_gallero_w2scanner_W2DetectorWrapper_00024CppProxy_native_1detectForms(
        JNIEnv *env, jobject, jlong, jbyteArray nv21, jint w, jint h, jint rotationDegrees) {
    Luma luma = uprightLuma(env, nv21, w, h, rotationDegrees);
    if (env->ExceptionCheck()) {
        return nullptr;
    }
    int corners[4][2];
    std::string status = detect(luma, corners);
    jobject markers = newArrayList(env);
    jobject bounds = newArrayList(env);
    if (status.rfind("OK", 0) == 0) {
        jobject polygon = newArrayList(env);
        for (auto &corner : corners) {
            float x = static_cast<float>(corner[0]) / luma.width;
            float y = static_cast<float>(corner[1]) / luma.height;
            add(env, polygon, newPoint(env, x, y));
            add(env, markers, newRectangle(env, x - 0.01F, y - 0.01F, 0.02F, 0.02F));
        }
        add(env, bounds, polygon);
    }
    jclass cls = env->FindClass("io/gallero/w2scanner/W2DetectionResult");
    jmethodID init = env->GetMethodID(cls, "<init>",
            "(Ljava/util/ArrayList;Ljava/util/ArrayList;Lio/gallero/w2scanner/DetectionStatus;)V");
    return env->NewObject(cls, init, markers, bounds, detectionStatus(env, status.c_str()));
}

JNIEXPORT jobject JNICALL
Java_io_gallero_w2scanner_W2RecognizerWrapper_create(JNIEnv *env, jclass, jobject parameters) {
    return createRecognizer(env, parameters, "io/gallero/w2scanner/W2RecognizerWrapper$CppProxy");
}

JNIEXPORT void JNICALL
Java_io_gallero_w2scanner_W2RecognizerWrapper_00024CppProxy_nativeDestroy(JNIEnv *, jobject, jlong nativeRef) {
    destroyRecognizer(nativeRef);
}

JNIEXPORT jobject JNICALL
Java_io_gallero_w2scanner_W2RecognizerWrapper_00024CppProxy_native_1recognizeFields(
        JNIEnv *env, jobject, jlong nativeRef, jbyteArray nv21, jint rotationDegrees) {
    static const std::regex ssn("\\b\\d{3}-\\d{2}-\\d{4}\\b");
    static const std::regex ein("\\b\\d{2}-\\d{7}\\b");
    static const std::regex box("^\\s*([147])\\s+((?:\\d{1,3}(?:,\\d{3})+|\\d+)(?:\\.\\d{2})?)(?:\\s|$)");
    Recognizer *self = recognizer(nativeRef);
    Luma luma = readText(env, self, nv21, rotationDegrees);
    jobject fields = newArrayList(env);
    jclass fieldClass = env->FindClass("io/gallero/w2scanner/W2Field");
    jmethodID init = env->GetMethodID(fieldClass, "<init>",
            "(Ljava/lang/String;Lio/gallero/w2scanner/FieldType;Lio/gallero/w2scanner/Rectangle;)V");
    jclass typeClass = env->FindClass("io/gallero/w2scanner/FieldType");
    eachText(env, self, luma, tesseract::RIL_TEXTLINE, [&](const std::string &line, jobject bounds) {
        std::smatch match;
        std::string type, value;
        if (std::regex_search(line, match, ssn)) {
            type = "SSA";
            value = match[0];
        } else if (std::regex_search(line, match, ein)) {
            type = "EIN";
            value = match[0];
        } else if (std::regex_search(line, match, box)) {
            type = "BOX_" + match[1].str();
            value = match[2];
        } else {
            return false;
        }
        jobject fieldType = env->GetStaticObjectField(
                typeClass, env->GetStaticFieldID(typeClass, type.c_str(), "Lio/gallero/w2scanner/FieldType;"));
        add(env, fields, env->NewObject(fieldClass, init, env->NewStringUTF(value.c_str()), fieldType, bounds));
        return false;
    });
    return fields;
}

JNIEXPORT jobject JNICALL
Java_io_gallero_w2scanner_YearRecognizerWrapper_create(JNIEnv *env, jclass, jobject parameters) {
    return createRecognizer(env, parameters, "io/gallero/w2scanner/YearRecognizerWrapper$CppProxy");
}

JNIEXPORT void JNICALL
Java_io_gallero_w2scanner_YearRecognizerWrapper_00024CppProxy_nativeDestroy(JNIEnv *, jobject, jlong nativeRef) {
    destroyRecognizer(nativeRef);
}

JNIEXPORT jobject JNICALL
Java_io_gallero_w2scanner_YearRecognizerWrapper_00024CppProxy_native_1recognizeYear(
        JNIEnv *env, jobject, jlong nativeRef, jbyteArray nv21, jint rotationDegrees) {
    static const std::regex yearWord("^(19|20)\\d{2}$");
    Recognizer *self = recognizer(nativeRef);
    Luma luma = readText(env, self, nv21, rotationDegrees);
    int year = 0;
    jobject bounds = newRectangle(env, 0, 0, 0, 0);
    eachText(env, self, luma, tesseract::RIL_WORD, [&](const std::string &word, jobject wordBounds) {
        if (!std::regex_match(word, yearWord)) {
            return false;
        }
        year = std::stoi(word);
        bounds = wordBounds;
        return true;
    });
    jclass cls = env->FindClass("io/gallero/w2scanner/W2YearRecognitionResult");
    return env->NewObject(cls, env->GetMethodID(cls, "<init>", "(ILio/gallero/w2scanner/Rectangle;)V"), year, bounds);
}

}  // extern "C"
