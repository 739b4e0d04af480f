/*
 * Stand-in for the native engine and cloud library libzcloud (not available outside the
 * vendor's build). It is no engine: values the Java side sets are kept and given back when
 * asked, what Java sends out (events, commands) is logged to stderr, and ZLog's native log
 * prints its line to stderr. Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int app_type = -1;

/* ZLog: e=2, w=3, i=4, d=5; everything is printed. */
JNIEXPORT void JNICALL Java_com_prinevia_zlog_ZLog_logFromJava(JNIEnv *env, jclass cls, jint level, jstring tag, jstring message) {
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    static const char levels[] = "??EWID";
    fprintf(stderr, "%c/%s: %s\n", level >= 0 && level < 6 ? levels[level] : '?', t ? t : "", m ? m : "");
    fflush(stderr);
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, message, m);
}

JNIEXPORT jint JNICALL Java_com_prinevia_zlog_ZLog_getZLogLevel(JNIEnv *env, jclass cls) {
    return 5;
}

/*
 * ZIAPInterface's configuration: fixed stand-in values for the keys the Java code asks for (the
 * threat-field password and salt); any other key gives null. The real values live in the vendor's
 * library and are not recovered here.
 */
JNIEXPORT jstring JNICALL Java_com_prinevia_zips_ZIAPInterface_getConfigValueFromNative(JNIEnv *env, jclass cls, jstring key) {
    static const char *const config[][2] = {
        { "EncryptedThreatCursor", "standin-threat-password" },
        { "EncryptedThreatCursor:s", "standin-threat-salt" },
    };
    const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
    const char *value = NULL;
    for (size_t i = 0; k && i < sizeof(config) / sizeof(config[0]); i++) {
        if (strcmp(k, config[i][0]) == 0) value = config[i][1];
    }
    if (k) (*env)->ReleaseStringUTFChars(env, key, k);
    return value ? (*env)->NewStringUTF(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setApp(JNIEnv *env, jclass cls, jint app) {
    app_type = app;
}

/* What Java sends out (a serialised zEvent or zCommand) is logged as hex, nothing more. */
static void log_bytes(JNIEnv *env, const char *what, jbyteArray data) {
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *b = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    fprintf(stderr, "zcloud: %s %d bytes: ", what, (int) n);
    for (jsize i = 0; i < n; i++) fprintf(stderr, "%02x", (unsigned char) b[i]);
    fprintf(stderr, "\n");
    fflush(stderr);
    if (b) (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyEvent(JNIEnv *env, jclass cls, jbyteArray event_ser) {
    log_bytes(env, "notifyEvent", event_ser);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyCommand(JNIEnv *env, jclass cls, jbyteArray command_ser) {
    log_bytes(env, "notifyCommand", command_ser);
}
