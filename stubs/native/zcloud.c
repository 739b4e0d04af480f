/*
 * Stand-in for the native engine and cloud library libzcloud (not available outside the
 * vendor's build). It is no engine: values the Java side sets are kept and given back when
 * asked, what Java sends out (events, commands) is logged to stderr, and ZLog's native log
 * prints its line to stderr. Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

static int app_type = -1;

static FILE *open_sent_log(JNIEnv *env);
static void close_sent_log(FILE *f);

/* ZLog: e=2, w=3, i=4, d=5; everything is printed, and appended as "log <line>" to zcloud.sent. */
JNIEXPORT void JNICALL Java_com_prinevia_zlog_ZLog_logFromJava(JNIEnv *env, jclass cls, jint level, jstring tag, jstring message) {
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    static const char levels[] = "??EWID";
    fprintf(stderr, "%c/%s: %s\n", level >= 0 && level < 6 ? levels[level] : '?', t ? t : "", m ? m : "");
    fflush(stderr);
    FILE *sent = open_sent_log(env);
    if (sent) {
        fprintf(sent, "log %s\n", m ? m : "");
        close_sent_log(sent);
    }
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, message, m);
}

JNIEXPORT jint JNICALL Java_com_prinevia_zlog_ZLog_getZLogLevel(JNIEnv *env, jclass cls) {
    return 5;
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setApp(JNIEnv *env, jclass cls, jint app) {
    app_type = app;
}

/*
 * ZIAPInterface's configuration: fixed stand-in values for the keys the Java code asks for (the
 * threat-field password and salt, the profiles' shared password); any other key gives null. The
 * real values live in the vendor's library and are not recovered here.
 */
JNIEXPORT jstring JNICALL Java_com_prinevia_zips_ZIAPInterface_getConfigValueFromNative(JNIEnv *env, jclass cls, jstring key) {
    static const char *const config[][2] = {
        { "EncryptedThreatCursor", "standin-threat-password" },
        { "EncryptedThreatCursor:s", "standin-threat-salt" },
        { "WorkManager", "standin-profile-password" },
    };
    const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
    const char *value = NULL;
    for (size_t i = 0; k && i < sizeof(config) / sizeof(config[0]); i++) {
        if (strcmp(k, config[i][0]) == 0) value = config[i][1];
    }
    if (k) (*env)->ReleaseStringUTFChars(env, key, k);
    return value ? (*env)->NewStringUTF(env, value) : NULL;
}

/* One writer at a time, so that lines from several threads don't mix. */
static pthread_mutex_t sent_lock = PTHREAD_MUTEX_INITIALIZER;

/*
 * The file named by the Java system property "zcloud.sent", or NULL when it is not set. An open
 * file holds sent_lock until close_sent_log.
 */
static FILE *open_sent_log(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = system ? (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    jstring path = get ? (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "zcloud.sent")) : NULL;
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&sent_lock);
    FILE *f = p ? fopen(p, "a") : NULL;
    if (!f) pthread_mutex_unlock(&sent_lock);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    return f;
}

static void close_sent_log(FILE *f) {
    fclose(f);
    pthread_mutex_unlock(&sent_lock);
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
        close_sent_log(sent);
    }
    if (b) (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyEvent(JNIEnv *env, jclass cls, jbyteArray event_ser) {
    log_bytes(env, "notifyEvent", event_ser);
}

static void keep_whitelist(JNIEnv *env, jbyteArray command);

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyCommand(JNIEnv *env, jclass cls, jbyteArray command_ser) {
    log_bytes(env, "notifyCommand", command_ser);
    keep_whitelist(env, command_ser);
}

/* ---- Engine core: identity, login and detection. ---- */

/* Prints "zcloud: <what> <value>" to stderr. */
static void log_value(JNIEnv *env, const char *what, jstring value) {
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    fprintf(stderr, "zcloud: %s %s\n", what, v ? v : "(null)");
    fflush(stderr);
    if (v) (*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setUniqueDeviceId(JNIEnv *env, jclass cls, jstring id) {
    log_value(env, "device id", id);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setUniqueMdmId(JNIEnv *env, jclass cls, jstring id) {
    log_value(env, "mdm id", id);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setTenantId(JNIEnv *env, jclass cls, jstring id) {
    log_value(env, "tenant id", id);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setCommunicationChannel(JNIEnv *env, jclass cls, jstring channel) {
    log_value(env, "communication channel", channel);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setTrackingIds(JNIEnv *env, jclass cls, jstring id1, jstring id2) {
    log_value(env, "tracking id 1", id1);
    log_value(env, "tracking id 2", id2);
}

/* The cloud can't be had: every login is refused (no auth token comes back). */
static jstring refuse_login(const char *how) {
    fprintf(stderr, "zcloud: %s login refused\n", how);
    fflush(stderr);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_Zcloud_login__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring tsc) {
    return refuse_login("token");
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_Zcloud_login__Ljava_lang_String_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring user, jstring pass) {
    return refuse_login("user");
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_Zcloud_loginWithJWT(JNIEnv *env, jclass cls, jstring jwt) {
    return refuse_login("JWT");
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_Zcloud_loginWithActivationId(JNIEnv *env, jclass cls, jstring id) {
    return refuse_login("activation");
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_Zcloud_loginForGood(JNIEnv *env, jclass cls, jstring tsc) {
    return refuse_login("Good");
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zips_Zcloud_loginWithInTune(JNIEnv *env, jclass cls, jstring device, jstring tenant) {
    return refuse_login("Intune");
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_logout(JNIEnv *env, jclass cls) {
    fprintf(stderr, "zcloud: logout\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_sendSync(JNIEnv *env, jclass cls) {
    fprintf(stderr, "zcloud: sync\n");
    fflush(stderr);
}

static int detection_running = 0;

JNIEXPORT jint JNICALL Java_com_prinevia_zips_Zips_isDetectionRunning(JNIEnv *env, jclass cls) {
    return detection_running;
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_startDetection(JNIEnv *env, jclass cls) {
    detection_running = 1;
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_stopDetection(JNIEnv *env, jclass cls) {
    detection_running = 0;
}

/* Screen and connection state the receivers report: logged, nothing more. */
JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_notifyScreenOn(JNIEnv *env, jclass cls) {
    fprintf(stderr, "zcloud: notifyScreenOn\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_setConnectionState(JNIEnv *env, jclass cls, jint type, jstring description, jstring context) {
    const char *d = description ? (*env)->GetStringUTFChars(env, description, NULL) : NULL;
    const char *c = context ? (*env)->GetStringUTFChars(env, context, NULL) : NULL;
    fprintf(stderr, "zcloud: setConnectionState %d %s %s\n", (int) type, d ? d : "", c ? c : "");
    fflush(stderr);
    if (d) (*env)->ReleaseStringUTFChars(env, description, d);
    if (c) (*env)->ReleaseStringUTFChars(env, context, c);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zcloud_updatePhishingDB(JNIEnv *env, jclass cls) {
    fprintf(stderr, "zcloud: updatePhishingDB\n");
    fflush(stderr);
}

/* Device checks: the engine's integrity check is logged; a reported tampering is kept and given back. */
static int app_tampered = 0;

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_checkDeviceIntegrity(JNIEnv *env, jclass cls, jboolean is_rooted) {
    fprintf(stderr, "zcloud: checkDeviceIntegrity rooted=%d\n", (int) is_rooted);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_prinevia_zips_Zips_reportAppTampering(JNIEnv *env, jclass cls, jstring manifest, jstring error) {
    const char *e = error ? (*env)->GetStringUTFChars(env, error, NULL) : NULL;
    fprintf(stderr, "zcloud: reportAppTampering %s\n", e ? e : "");
    fflush(stderr);
    if (e) (*env)->ReleaseStringUTFChars(env, error, e);
    app_tampered = 1;
}

JNIEXPORT jint JNICALL Java_com_prinevia_zips_Zips_isAppTampered(JNIEnv *env, jclass cls) {
    return app_tampered;
}

/* ---- Cloud commands: the OS verdict and the Wi-Fi whitelist. ---- */

/*
 * The stand-in has no vulnerability data of its own, so the verdict the cloud sent stands: an OS
 * version and patch it names are taken as vulnerable.
 */
JNIEXPORT jboolean JNICALL Java_com_prinevia_zips_Zcloud_isOSVulnerable(JNIEnv *env, jclass cls, jstring version, jstring patch) {
    log_value(env, "isOSVulnerable version", version);
    log_value(env, "isOSVulnerable patch", patch);
    return JNI_TRUE;
}

/* The BSSIDs of the Wi-Fi whitelist, as the app last sent them with its settings. */
#define MAX_WHITELIST 256
static char whitelist[MAX_WHITELIST][64];
static int whitelist_count = 0;

/* Reads a protobuf varint at *p (below end); returns 0 when it runs past the end. */
static int read_varint(const unsigned char **p, const unsigned char *end, unsigned long long *value) {
    *value = 0;
    for (int shift = 0; *p < end && shift < 64; shift += 7) {
        unsigned char b = *(*p)++;
        *value |= (unsigned long long) (b & 0x7f) << shift;
        if (!(b & 0x80)) return 1;
    }
    return 0;
}

/*
 * Walks the message in [*start, *end) for length-delimited field `field`; the n-th (from 0) hit
 * narrows [*start, *end) to its bytes and returns 1, otherwise returns 0. Other fields are skipped.
 */
static int find_field(const unsigned char **start, const unsigned char **end, unsigned field, int n) {
    const unsigned char *p = *start;
    unsigned long long key, len;
    while (p < *end && read_varint(&p, *end, &key)) {
        switch (key & 7) {
        case 0: if (!read_varint(&p, *end, &len)) return 0; break;
        case 1: p += 8; break;
        case 5: p += 4; break;
        case 2:
            if (!read_varint(&p, *end, &len) || len > (unsigned long long) (*end - p)) return 0;
            if ((key >> 3) == field && n-- == 0) {
                *start = p;
                *end = p + len;
                return 1;
            }
            p += len;
            break;
        default: return 0;
        }
    }
    return 0;
}

/*
 * Keeps the bssid_whitelist of a content-provider settings reply (zCommand.zips_internal_cmd 4 ->
 * response_content_provider_settings 6 -> local_settings 1 -> bssid_whitelist 7).
 */
static void keep_whitelist(JNIEnv *env, jbyteArray command) {
    jsize n = command ? (*env)->GetArrayLength(env, command) : 0;
    jbyte *b = command ? (*env)->GetByteArrayElements(env, command, NULL) : NULL;
    const unsigned char *start = (const unsigned char *) b, *end = start + n;
    if (b && find_field(&start, &end, 4, 0) && find_field(&start, &end, 6, 0) && find_field(&start, &end, 1, 0)) {
        whitelist_count = 0;
        for (int i = 0; whitelist_count < MAX_WHITELIST; i++) {
            const unsigned char *s = start, *e = end;
            if (!find_field(&s, &e, 7, i)) break;
            size_t len = (size_t) (e - s) < sizeof(whitelist[0]) ? (size_t) (e - s) : sizeof(whitelist[0]) - 1;
            memcpy(whitelist[whitelist_count], s, len);
            whitelist[whitelist_count++][len] = 0;
        }
        fprintf(stderr, "zcloud: Wi-Fi whitelist has %d BSSIDs\n", whitelist_count);
        fflush(stderr);
    }
    if (b) (*env)->ReleaseByteArrayElements(env, command, b, JNI_ABORT);
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zips_Zips_isNetworkWhitelisted(JNIEnv *env, jclass cls, jstring bssid, jstring ssid, jint type) {
    const char *b = bssid ? (*env)->GetStringUTFChars(env, bssid, NULL) : NULL;
    jboolean found = JNI_FALSE;
    for (int i = 0; b && i < whitelist_count; i++) {
        if (strcasecmp(whitelist[i], b) == 0) found = JNI_TRUE;
    }
    fprintf(stderr, "zcloud: isNetworkWhitelisted %s type=%d: %d\n", b ? b : "(null)", (int) type, (int) found);
    fflush(stderr);
    if (b) (*env)->ReleaseStringUTFChars(env, bssid, b);
    return found;
}
