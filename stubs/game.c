/*
 * Stand-in for the game's native library, which is not rebuilt here. nativeState() answers the
 * system property game.state (a C integer literal, 0 when unset); nativeInput() keeps the pad in
 * game.input, look summed over every delta since game.input was last cleared.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static float totalX, totalY;

static jstring property(JNIEnv *env, const char *name, jstring value) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring key = (*env)->NewStringUTF(env, name);
    if (value) {
        jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
        return (*env)->CallStaticObjectMethod(env, system, set, key, value);
    }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
        "(Ljava/lang/String;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, system, get, key);
}

JNIEXPORT jlong JNICALL Java_com_taldeno_futuramarecomp_MainActivity_nativeState(JNIEnv *env, jclass cls) {
    jstring value = property(env, "game.state", NULL);
    if (!value) return 0;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    jlong state = strtoll(text, NULL, 0);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return state;
}

JNIEXPORT void JNICALL Java_com_taldeno_futuramarecomp_MainActivity_nativeInput(JNIEnv *env, jclass cls,
        jint buttons, jfloat lx, jfloat ly, jfloat lookX, jfloat lookY) {
    if (!property(env, "game.input", NULL)) totalX = totalY = 0;
    totalX += lookX;
    totalY += lookY;
    char input[128];
    snprintf(input, sizeof input, "buttons=0x%04x stick=%.2f,%.2f look=%.1f,%.1f",
             (unsigned)buttons, lx, ly, totalX, totalY);
    property(env, "game.input", (*env)->NewStringUTF(env, input));
}
