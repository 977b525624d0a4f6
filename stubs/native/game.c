/*
 * Stand-in for the game library (libgame): the engine is not rebuilt. Each call from the Java side
 * is logged through android.util.Log (tag "game"), and the two receipt calls of
 * GooglePlayBillingValidator do their work here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void logLine(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, message));
}

static void putString(JNIEnv *env, FILE *out, jstring value) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    fputs(chars ? chars : "null", out);
    if (chars) (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Logs name(arguments); each letter of types is one argument: s a String, i an int, a a String[]. */
static void logCall(JNIEnv *env, const char *name, const char *types, ...) {
    char *message;
    size_t size;
    FILE *out = open_memstream(&message, &size);
    va_list args;
    va_start(args, types);
    fprintf(out, "%s(", name);
    for (const char *type = types; *type; type++) {
        if (type != types) fputs(", ", out);
        if (*type == 'i') {
            fprintf(out, "%d", va_arg(args, jint));
        } else if (*type == 's') {
            putString(env, out, va_arg(args, jstring));
        } else {
            jobjectArray array = va_arg(args, jobjectArray);
            jsize length = (*env)->GetArrayLength(env, array);
            fputc('[', out);
            for (jsize k = 0; k < length; k++) {
                if (k) fputs(", ", out);
                putString(env, out, (*env)->GetObjectArrayElement(env, array, k));
            }
            fputc(']', out);
        }
    }
    va_end(args);
    fputc(')', out);
    fclose(out);
    logLine(env, message);
    free(message);
}

#define AQUARIUM(name) JNIEXPORT void JNICALL Java_com_gartenia_aquarium_Aquarium_##name
#define CALL0(name) AQUARIUM(name)(JNIEnv *env, jclass c) { logCall(env, #name, ""); }
#define CALL1(name) AQUARIUM(name)(JNIEnv *env, jclass c, jstring a) { logCall(env, #name, "s", a); }

CALL0(androidFBDidLogin)
CALL0(androidFBLoginError)
CALL0(androidFBLoginCancelled)
CALL0(androidFBRequestComplete)
CALL0(androidFBRequestError)
CALL1(dialogCompleteWithUrl)
CALL1(didFailWithError)
CALL1(dialogDidNotCompleteWithUrl)
CALL1(androidFBRecievedAppRequestResponse)
CALL1(androidFBRecievedFriendList)
CALL1(androidFBRecievedFriendName)

AQUARIUM(androidFBRecievedUserInfo)(JNIEnv *env, jclass c, jstring id, jstring name, jstring email) {
    logCall(env, "androidFBRecievedUserInfo", "sss", id, name, email);
}

AQUARIUM(androidFBRecievedFriendsUsing)(JNIEnv *env, jclass c, jobjectArray friends) {
    logCall(env, "androidFBRecievedFriendsUsing", "a", friends);
}

AQUARIUM(setTapPoints)(JNIEnv *env, jobject self, jint points) {
    logCall(env, "setTapPoints", "i", points);
}

AQUARIUM(finishTransaction__Ljava_lang_String_2I)(JNIEnv *env, jobject self, jstring id, jint code) {
    logCall(env, "finishTransaction", "si", id, code);
}

AQUARIUM(finishTransaction__Ljava_lang_String_2ILjava_lang_String_2)(JNIEnv *env, jobject self, jstring id, jint code, jstring token) {
    logCall(env, "finishTransaction", "sis", id, code, token);
}

/* Percent-encodes everything but the unreserved characters of RFC 3986. */
static void putEncoded(JNIEnv *env, FILE *out, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    for (const unsigned char *p = (const unsigned char *) chars; *p; p++) {
        if ((*p >= 'A' && *p <= 'Z') || (*p >= 'a' && *p <= 'z') || (*p >= '0' && *p <= '9') || strchr("-._~", *p)) {
            fputc(*p, out);
        } else {
            fprintf(out, "%%%02X", *p);
        }
    }
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* The receipt server's address (system property receipt.url) with the purchase data and signature. */
JNIEXPORT jstring JNICALL Java_com_gartenia_billing_GooglePlayBillingValidator_getReceiptURL(
        JNIEnv *env, jobject self, jstring purchaseData, jstring signature) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring base = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "receipt.url"), (*env)->NewStringUTF(env, "http://localhost:8090/receipt"));
    char *url;
    size_t size;
    FILE *out = open_memstream(&url, &size);
    putString(env, out, base);
    fputs("?purchaseData=", out);
    putEncoded(env, out, purchaseData);
    fputs("&signature=", out);
    putEncoded(env, out, signature);
    fclose(out);
    jstring result = (*env)->NewStringUTF(env, url);
    free(url);
    return result;
}

/* Refuses only when the receipt server answered with a status other than 200. */
JNIEXPORT jboolean JNICALL Java_com_gartenia_billing_GooglePlayBillingValidator_parseValidationResult(
        JNIEnv *env, jobject self, jint httpCode, jstring response, jstring productId, jstring orderId) {
    jboolean accepted = httpCode == 0 || httpCode == 200;
    logCall(env, accepted ? "receiptAccepted" : "receiptRefused", "iss", httpCode, productId, orderId);
    return accepted;
}
