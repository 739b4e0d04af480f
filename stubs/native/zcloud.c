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
