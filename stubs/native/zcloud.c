/*
 * Stand-in for the native engine and cloud library libzcloud (not available outside the
 * vendor's build). It is no engine: values the Java side sets are kept and given back when
 * asked, what Java sends out (events, commands) is logged to stderr, and ZLog's native log
 * prints its line to stderr. Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <stdio.h>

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

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setApp(JNIEnv *env, jclass cls, jint app) {
    app_type = app;
}

/* The file named by the Java system property "zcloud.sent", or NULL when it is not set. */
static FILE *open_sent_log(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = system ? (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    jstring path = get ? (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "zcloud.sent")) : NULL;
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = p ? fopen(p, "a") : NULL;
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    return f;
}

/*
 * What Java sends out (a serialised zEvent or zCommand) is logged as hex on stderr, and also
 * appended as a line "what hex" to the file the system property "zcloud.sent" names, if set.
 */
static void log_bytes(JNIEnv *env, const char *what, jbyteArray data) {
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *b = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    fprintf(stderr, "zcloud: %s %d bytes: ", what, (int) n);
    for (jsize i = 0; i < n; i++) fprintf(stderr, "%02x", (unsigned char) b[i]);
    fprintf(stderr, "\n");
    fflush(stderr);
    FILE *sent = open_sent_log(env);
    if (sent) {
        fprintf(sent, "%s ", what);
        for (jsize i = 0; i < n; i++) fprintf(sent, "%02x", (unsigned char) b[i]);
        fprintf(sent, "\n");
        fclose(sent);
    }
    if (b) (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyEvent(JNIEnv *env, jclass cls, jbyteArray event_ser) {
    log_bytes(env, "notifyEvent", event_ser);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyCommand(JNIEnv *env, jclass cls, jbyteArray command_ser) {
    log_bytes(env, "notifyCommand", command_ser);
}
