/*
 * Stand-in for the native zwall library libzwall (not available outside the vendor's build), the
 * engine behind com.prinevia.zdetection.service.ZVpnApi's native methods. It inspects no packets:
 * it keeps the rule commands it is sent, one of each type (in the rules given with the tunnel and
 * through runApiCommandbyJNI; CLEAR and SHUTDOWN drop them), answers GET_STATS from them and from
 * its counters (zeroed with each tunnel and at SHUTDOWN), and reads the tunnel as text, one URL a
 * line, handling each URL as the rules say: a whitelisted host passes, a sinkholed one goes to
 * notifyBlacklisted, and with phishing on the URL is counted (increasePhishingStat) and checked
 * (runPhishingCheck), or, on the blacklist, taken as phishing. A PHISHING_CHECK_RESULT that says
 * phishing is answered with notifyPhishing and reportPhishing. Every command is logged to stderr.
 * Command types are the values of ZVpnSettings.CommandType.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

enum { CLEAR, SHUTDOWN, GET_STATS, WIFI_CHANGE, PHISHING_CHECK_RESULT, PHISHING, WHITELIST, BLACKLIST, SINKHOLE, TUNNEL };

#define MAX_RULES 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *rules[MAX_RULES];      /* the rule commands, as sent */
static int nrules;
static int urls_seen, urls_checked, phishing_urls, blocked;
static volatile int generation;     /* a tunnel reader runs while its generation is current */

/* The int after "key": in a compact JSON object, or def. */
static int json_int(const char *json, const char *key, int def) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\":", key);
    const char *p = strstr(json, pat);
    return p ? atoi(p + strlen(pat)) : def;
}

static int json_true(const char *json, const char *key) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\":true", key);
    return strstr(json, pat) != NULL;
}

/* The string after "key": (unescaped, malloc'd), or an empty one. */
static char *json_str(const char *json, const char *key) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\":\"", key);
    const char *p = strstr(json, pat);
    char *out = calloc(1, p ? strlen(p) + 1 : 1);
    if (!p) return out;
    char *o = out;
    for (p += strlen(pat); *p && *p != '"'; p++) {
        if (*p == '\\' && p[1]) p++;
        *o++ = *p;
    }
    return out;
}

/* Whether a rule lists name as one of its strings. */
static int lists(const char *rule, const char *name) {
    size_t n = strlen(name);
    for (const char *p = strchr(rule, '"'); p; p = strchr(p + 1, '"')) {
        if (strncmp(p + 1, name, n) == 0 && p[n + 1] == '"') return 1;
    }
    return 0;
}

/* The first kept rule of a type, or NULL; called with the lock held. */
static const char *rule_of(int type) {
    for (int i = 0; i < nrules; i++) {
        if (json_int(rules[i], "Type", -1) == type) return rules[i];
    }
    return NULL;
}

/* Keeps a rule command; it replaces the kept rule of its type. */
static void keep_rule(const char *json, size_t len) {
    char *rule = strndup(json, len);
    int type = json_int(rule, "Type", -1), i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < nrules && json_int(rules[i], "Type", -1) != type; i++) {
    }
    if (i < nrules) {
        free(rules[i]);
        rules[i] = rule;
    } else if (nrules < MAX_RULES) {
        rules[nrules++] = rule;
    } else {
        free(rule);
    }
    pthread_mutex_unlock(&lock);
}

static void clear_rules(void) {
    pthread_mutex_lock(&lock);
    while (nrules > 0) free(rules[--nrules]);
    pthread_mutex_unlock(&lock);
}

/* A new tunnel, or none: the counters start again. */
static void new_session(void) {
    pthread_mutex_lock(&lock);
    urls_seen = urls_checked = phishing_urls = blocked = 0;
    generation++;
    pthread_mutex_unlock(&lock);
}

/* Keeps each object of a JSON array of commands. */
static void keep_rules(const char *array) {
    int depth = 0, in_str = 0;
    const char *start = NULL;
    for (const char *p = array; *p; p++) {
        if (in_str) {
            if (*p == '\\' && p[1]) p++;
            else if (*p == '"') in_str = 0;
        } else if (*p == '"') {
            in_str = 1;
        } else if (*p == '{' && depth++ == 0) {
            start = p;
        } else if (*p == '}' && --depth == 0) {
            keep_rule(start, p - start + 1);
        }
    }
}

/* Calls a void method of the ZVpnApi; an exception it throws stays pending. */
static void call_api(JNIEnv *env, jobject api, const char *name, const char *sig, ...) {
    va_list args;
    jclass cls = (*env)->GetObjectClass(env, api);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL) return;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, api, m, args);
    va_end(args);
}

/* A phishing URL: the warning page (held back when the policy blocks) and the report. */
static void report_phishing(JNIEnv *env, jobject api, jstring jsk, jstring jurl) {
    pthread_mutex_lock(&lock);
    const char *rule = rule_of(PHISHING);
    int block = rule && json_true(rule, "Block");
    pthread_mutex_unlock(&lock);
    call_api(env, api, "notifyPhishing", "(Ljava/lang/String;Ljava/lang/String;Z)V", jsk, jurl, (jboolean) !block);
    if (!(*env)->ExceptionCheck(env)) {
        call_api(env, api, "reportPhishing", "(Ljava/lang/String;Ljava/lang/String;Z)V", jsk, jurl, (jboolean) !block);
    }
    pthread_mutex_lock(&lock);
    phishing_urls++;
    pthread_mutex_unlock(&lock);
}

static void handle_url(JNIEnv *env, jobject api, const char *url) {
    static int session;
    char host[256] = "";
    const char *h = strstr(url, "://");
    h = h ? h + 3 : url;
    size_t n = strcspn(h, "/:?#");
    if (n >= sizeof host) n = sizeof host - 1;
    memcpy(host, h, n);

    pthread_mutex_lock(&lock);
    const char *white = rule_of(WHITELIST), *sink = rule_of(SINKHOLE), *black = rule_of(BLACKLIST);
    int whitelisted = white && lists(white, host);
    int blacklisted = black && lists(black, host);
    int phishing = rule_of(PHISHING) != NULL;
    const char *sinkholed = NULL;
    if (!whitelisted && sink) {
        const char *excluded = strstr(sink, "\"Excluded\":");
        char *included = strndup(sink, excluded ? (size_t) (excluded - sink) : strlen(sink));
        if (!(excluded && lists(excluded, host))) {
            sinkholed = lists(included, host) ? host : lists(included, "default") ? "default" : NULL;
        }
        free(included);
    }
    int key = ++session;
    pthread_mutex_unlock(&lock);

    fprintf(stderr, "zwall stand-in: %s %s\n", url,
            whitelisted ? "whitelisted" : sinkholed ? "sinkholed" : phishing ? "checked" : "passed");
    if (sinkholed) {
        jstring name = (*env)->NewStringUTF(env, sinkholed);
        call_api(env, api, "notifyBlacklisted", "(Ljava/lang/String;)V", name);
        (*env)->DeleteLocalRef(env, name);
    } else if (!whitelisted && phishing) {
        char sk[32];
        snprintf(sk, sizeof sk, "zwall-%d", key);
        jstring jurl = (*env)->NewStringUTF(env, url), jsk = (*env)->NewStringUTF(env, sk);
        call_api(env, api, "increasePhishingStat", "(Ljava/lang/String;I)V", jurl, 0);
        if ((*env)->ExceptionCheck(env)) {
            /* reported below */
        } else if (blacklisted) {
            report_phishing(env, api, jsk, jurl);
        } else {
            call_api(env, api, "runPhishingCheck", "(Ljava/lang/String;Ljava/lang/String;)V", jsk, jurl);
        }
        (*env)->DeleteLocalRef(env, jurl);
        (*env)->DeleteLocalRef(env, jsk);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    /* Counted once handled, so a reader of the stats sees the callbacks made. */
    pthread_mutex_lock(&lock);
    urls_seen++;
    if (sinkholed) blocked++;
    else if (!whitelisted && phishing) urls_checked++;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_prinevia_zdetection_service_ZVpnApi_sendFDbyJNI(JNIEnv *env, jobject thiz, jint fd, jstring root, jstring rulesJson, jboolean useSendPacket) {
    const char *r = (*env)->GetStringUTFChars(env, rulesJson, NULL);
    fprintf(stderr, "zwall stand-in: tunnel fd %d, rules %s\n", fd, r);
    clear_rules();
    keep_rules(r);
    (*env)->ReleaseStringUTFChars(env, rulesJson, r);
    new_session();

    /* The tunnel, read a line at a time; at its end, wait for more until shut down or closed. */
    int mine = generation;
    char line[2048];
    size_t len = 0;
    while (mine == generation) {
        char c;
        ssize_t got = read(fd, &c, 1);
        if (got < 0) break;
        if (got == 0) {
            usleep(20000);
        } else if (c != '\n') {
            if (len < sizeof line - 1) line[len++] = c;
        } else if (len > 0) {
            line[len] = 0;
            len = 0;
            handle_url(env, thiz, line);
        }
    }
    fprintf(stderr, "zwall stand-in: tunnel fd %d done\n", fd);
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zdetection_service_ZVpnApi_runApiCommandbyJNI(JNIEnv *env, jobject thiz, jstring json) {
    const char *cmd = (*env)->GetStringUTFChars(env, json, NULL);
    fprintf(stderr, "zwall stand-in: command %s\n", cmd);
    char result[512] = "{\"Result\":0}";
    int type = json_int(cmd, "Type", -1);
    switch (type) {
    case CLEAR:
        clear_rules();
        break;
    case SHUTDOWN:
        clear_rules();
        new_session();
        break;
    case WIFI_CHANGE:
        break;
    case GET_STATS: {
        pthread_mutex_lock(&lock);
        const char *white = rule_of(WHITELIST);
        int whitelisted = 0;
        for (const char *p = white ? strchr(white, '[') : NULL; p && (p = strchr(p + 1, '"')); p = strchr(p + 1, '"')) {
            whitelisted++;
        }
        snprintf(result, sizeof result,
                "{\"Rules\":%d,\"Phishing\":%s,\"Sinkhole\":%s,\"Tunnel\":%s,\"Whitelisted\":%d,"
                "\"UrlsSeen\":%d,\"UrlsChecked\":%d,\"PhishingUrls\":%d,\"Blocked\":%d}",
                nrules, rule_of(PHISHING) ? "true" : "false", rule_of(SINKHOLE) ? "true" : "false",
                rule_of(TUNNEL) ? "true" : "false", whitelisted, urls_seen, urls_checked, phishing_urls, blocked);
        pthread_mutex_unlock(&lock);
        break;
    }
    case PHISHING_CHECK_RESULT:
        if (json_true(cmd, "IsPhishing")) {
            char *sk = json_str(cmd, "SessionKey"), *url = json_str(cmd, "Url");
            jstring jsk = (*env)->NewStringUTF(env, sk), jurl = (*env)->NewStringUTF(env, url);
            free(sk);
            free(url);
            report_phishing(env, thiz, jsk, jurl);
        }
        break;
    default:
        keep_rule(cmd, strlen(cmd));
        break;
    }
    (*env)->ReleaseStringUTFChars(env, json, cmd);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (*env)->NewStringUTF(env, result);
}
