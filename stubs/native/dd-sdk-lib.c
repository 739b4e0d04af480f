/*
 * Stand-in for the native device-events and rules-engine library libdd-sdk-lib (not available
 * outside the vendor's build). Here it is the device-event bus behind
 * com.prinevia.zdeviceevents.ZDeviceEvents: registerJava keeps the bus object,
 * registerListenerJava/deregisterListenerJava keep and drop listeners (by event name, or for all
 * names when the name is null), submitFromJava hands an event to every matching listener through
 * the Java method submitToJava, and submitFromJavaForResponse also hands each listener's answer
 * to the callback before it returns. Every call comes from a Java thread, so the JNIEnv passed in
 * is used; the listener table is guarded by a mutex and no Java is called while it is held.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct listener {
    jlong id;
    char *name;                 /* NULL: every event */
    jobject obj;                /* global ref to the DeviceEventListener */
    struct listener *next;
} listener;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static listener *listeners;     /* in registration order */
static jlong next_id = 1;
static jobject bus;             /* global ref to the registered ZDeviceEvents */
static jmethodID submit_to_java;

/* The rules-controller section below answers the events addressed to the rules engine. */
static jstring rules_event(JNIEnv *env, const char *name, jstring data);

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_registerJava(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "submitToJava",
            "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return JNI_FALSE;
    jobject ref = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_lock(&lock);
    jobject old = bus;
    bus = ref;
    submit_to_java = m;
    pthread_mutex_unlock(&lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_deregisterJava(JNIEnv *env, jobject thiz) {
    jobject old = NULL;
    pthread_mutex_lock(&lock);
    if (bus && (*env)->IsSameObject(env, bus, thiz)) {
        old = bus;
        bus = NULL;
    }
    pthread_mutex_unlock(&lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
    return old ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_registerListenerJava(JNIEnv *env, jobject thiz, jstring name, jobject obj) {
    listener *l = calloc(1, sizeof *l);
    if (l == NULL) return 0;
    if (name) {
        const char *n = (*env)->GetStringUTFChars(env, name, NULL);
        l->name = strdup(n);
        (*env)->ReleaseStringUTFChars(env, name, n);
    }
    l->obj = (*env)->NewGlobalRef(env, obj);
    pthread_mutex_lock(&lock);
    l->id = next_id++;
    listener **p = &listeners;
    while (*p) p = &(*p)->next;
    *p = l;
    pthread_mutex_unlock(&lock);
    return l->id;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_deregisterListenerJava(JNIEnv *env, jobject thiz, jlong id) {
    listener *found = NULL;
    pthread_mutex_lock(&lock);
    for (listener **p = &listeners; *p; p = &(*p)->next) {
        if ((*p)->id == id) {
            found = *p;
            *p = found->next;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (found == NULL) return JNI_FALSE;
    (*env)->DeleteGlobalRef(env, found->obj);
    free(found->name);
    free(found);
    return JNI_TRUE;
}

/*
 * Hands the event to each listener for its name or for all names, through the bus's
 * submitToJava; each non-null answer goes to the callback, when there is one. Returns false
 * without a registered bus, or when Java left an exception pending (it is then thrown on return).
 */
static jboolean deliver(JNIEnv *env, jstring name, jstring data, jobject callback) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    if (n == NULL) return JNI_FALSE;
    jobject target = NULL;
    jmethodID m;
    jobject *objs = NULL;
    int count = 0;

    /* Take local refs of the bus and the matching listeners, then call Java without the lock. */
    pthread_mutex_lock(&lock);
    if (bus) {
        target = (*env)->NewLocalRef(env, bus);
        m = submit_to_java;
        int size = 0;
        for (listener *l = listeners; l; l = l->next) size++;
        objs = malloc((size ? size : 1) * sizeof *objs);
        for (listener *l = listeners; objs && l; l = l->next) {
            if (l->name == NULL || strcmp(l->name, n) == 0) objs[count++] = (*env)->NewLocalRef(env, l->obj);
        }
    }
    pthread_mutex_unlock(&lock);
    jstring rules_answer = rules_event(env, n, data);
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (target == NULL || objs == NULL) {
        free(objs);
        return JNI_FALSE;
    }

    jmethodID on_callback = NULL;
    if (callback) {
        jclass cls = (*env)->GetObjectClass(env, callback);
        on_callback = (*env)->GetMethodID(env, cls, "onCallback", "(Ljava/lang/String;)V");
        (*env)->DeleteLocalRef(env, cls);
    }
    jboolean ok = on_callback || !callback;
    if (rules_answer && on_callback) {
        (*env)->CallVoidMethod(env, callback, on_callback, rules_answer);
        if ((*env)->ExceptionCheck(env)) ok = JNI_FALSE;
    }
    for (int i = 0; i < count; i++) {
        if (ok) {
            jobject answer = (*env)->CallObjectMethod(env, target, m, objs[i], name, data);
            if ((*env)->ExceptionCheck(env)) {
                ok = JNI_FALSE;
            } else if (answer && on_callback) {
                (*env)->CallVoidMethod(env, callback, on_callback, answer);
                if ((*env)->ExceptionCheck(env)) ok = JNI_FALSE;
            }
            if (answer) (*env)->DeleteLocalRef(env, answer);
        }
        (*env)->DeleteLocalRef(env, objs[i]);
    }
    free(objs);
    (*env)->DeleteLocalRef(env, target);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_submitFromJava(JNIEnv *env, jobject thiz, jstring name, jstring data) {
    return deliver(env, name, data, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_prinevia_zdeviceevents_ZDeviceEvents_submitFromJavaForResponse(JNIEnv *env, jobject thiz, jstring name, jstring data, jobject callback) {
    return deliver(env, name, data, callback);
}

/* ------------------------------------------------------------------------------------------------
 * Rules controller (com.prinevia.zdd.ZDD and RuleRunner): a stand-in, not the rules engine. It
 * loads and runs no rules. What ZDD sets is kept (the controller's config, monitored URLs,
 * mitigation watchers, watch rules, the Java functions registered by id) and logged to stderr,
 * until the current controller is destroyed; the rules list is empty and no language resource is
 * found. On the bus it answers:
 *   com.prinevia.dd.runRule {"internalName":...}  -> a RuleResult with the error "Rule not found"
 *   com.prinevia.dd.cancelRule                    -> nothing
 *   com.prinevia.dd.evaluateFunction {"id":N,"args":[...]} (stand-in only: how a test asks for
 *       what the engine does when a rule calls Java function N) -> ZDD.evaluateJavaFunction's
 *       {"result":...} or {"error":...}, or {"error":"No function registered: N"}
 * ZDD.bzip2Decompress decompresses with the system's libbz2 (libbz2.so.1.0, opened at run time).
 * ------------------------------------------------------------------------------------------------ */
#include <dlfcn.h>
#include <stdio.h>

#define RULES_MAX_FUNCS 1024
#define RULES_MAX_ITEMS 256

typedef struct {
    jobject func;               /* global ref to the JsonTask */
    jint priority;
} rules_func;

typedef struct {
    char *items[RULES_MAX_ITEMS];
    int count;
} rules_list;

static pthread_mutex_t rules_lock = PTHREAD_MUTEX_INITIALIZER;
static rules_func rules_funcs[RULES_MAX_FUNCS];
static jclass rules_zdd_class;  /* global ref, for evaluateJavaFunction */
static jmethodID rules_evaluate;
static char *rules_config_zip, *rules_config_dir;
static rules_list rules_urls, rules_watchers, rules_watch_rules;
static jlong rules_generation;  /* jniPointer of the current controller */

static char *rules_dup(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static void rules_log(const char *what, const char *value) {
    fprintf(stderr, "I/DD_SDK: rules controller stand-in: %s%s%s\n", what, value ? " " : "", value ? value : "");
    fflush(stderr);
}

/* Adds the string to the list (once), or removes it; callers hold rules_lock. */
static void rules_list_set(rules_list *list, char *item, int add) {
    for (int i = 0; i < list->count; i++) {
        if (item && strcmp(list->items[i], item) == 0) {
            if (!add) {
                free(list->items[i]);
                list->items[i] = list->items[--list->count];
            }
            free(item);
            return;
        }
    }
    if (add && item && list->count < RULES_MAX_ITEMS) list->items[list->count++] = item;
    else free(item);
}

static void rules_list_clear(rules_list *list) {
    for (int i = 0; i < list->count; i++) free(list->items[i]);
    list->count = 0;
}

static void rules_keep_class(JNIEnv *env, jclass cls) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "evaluateJavaFunction",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jclass ref = (*env)->NewGlobalRef(env, cls);
    pthread_mutex_lock(&rules_lock);
    jclass old = rules_zdd_class;
    rules_zdd_class = ref;
    rules_evaluate = m;
    pthread_mutex_unlock(&rules_lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

/* Sets the ZDD's jniPointer and gives back the value it had. */
static jlong rules_set_pointer(JNIEnv *env, jobject thiz, jlong value) {
    jlong old = 0;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, cls, "jniPointer", "J");
    if (f) {
        old = (*env)->GetLongField(env, thiz, f);
        (*env)->SetLongField(env, thiz, f, value);
    } else {
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
    return old;
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_createRulesController(JNIEnv *env, jobject thiz, jstring configZip, jstring configDirectory) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    rules_keep_class(env, cls);
    (*env)->DeleteLocalRef(env, cls);
    char *zip = rules_dup(env, configZip), *dir = rules_dup(env, configDirectory);
    pthread_mutex_lock(&rules_lock);
    free(rules_config_zip);
    free(rules_config_dir);
    rules_config_zip = zip;
    rules_config_dir = dir;
    jlong generation = ++rules_generation;
    pthread_mutex_unlock(&rules_lock);
    rules_set_pointer(env, thiz, generation);
    rules_log("created, files in", zip);
}

/* Only the current controller's end drops what was kept (an older ZDD may be finalized later). */
JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_destroyRulesController(JNIEnv *env, jobject thiz) {
    jlong pointer = rules_set_pointer(env, thiz, 0);
    jobject funcs[RULES_MAX_FUNCS];
    int count = 0;
    pthread_mutex_lock(&rules_lock);
    int current = pointer != 0 && pointer == rules_generation;
    if (current) {
        rules_list_clear(&rules_urls);
        rules_list_clear(&rules_watchers);
        rules_list_clear(&rules_watch_rules);
        for (int i = 0; i < RULES_MAX_FUNCS; i++) {
            if (rules_funcs[i].func) funcs[count++] = rules_funcs[i].func;
            rules_funcs[i].func = NULL;
        }
    }
    pthread_mutex_unlock(&rules_lock);
    for (int i = 0; i < count; i++) (*env)->DeleteGlobalRef(env, funcs[i]);
    if (current) rules_log("destroyed", NULL);
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeCheckRulesForUpdates(JNIEnv *env, jobject thiz) {
    rules_log("check for rule updates: no rules engine, nothing downloaded", NULL);
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zdd_ZDD_nativeGetAllRules(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "[]");
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zdd_ZDD_nativeGetLangJson(JNIEnv *env, jobject thiz, jint rulesetId, jstring lang) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeAddUrlForMonitoring(JNIEnv *env, jobject thiz, jstring url, jstring urlsJson) {
    char *u = rules_dup(env, url);
    rules_log("monitor url", u);
    pthread_mutex_lock(&rules_lock);
    rules_list_set(&rules_urls, u, 1);
    pthread_mutex_unlock(&rules_lock);
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeClearStoredUrls(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&rules_lock);
    rules_list_clear(&rules_urls);
    pthread_mutex_unlock(&rules_lock);
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeAddMitigationWatcherForThreat(JNIEnv *env, jobject thiz, jstring threat, jstring watches, jstring pushUid) {
    char *t = rules_dup(env, threat);
    rules_log("watch threat for mitigation", t);
    pthread_mutex_lock(&rules_lock);
    rules_list_set(&rules_watchers, t, 1);
    pthread_mutex_unlock(&rules_lock);
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeRemoveMitigationWatcherForThreat(JNIEnv *env, jobject thiz, jstring threat) {
    char *t = rules_dup(env, threat);
    pthread_mutex_lock(&rules_lock);
    rules_list_set(&rules_watchers, t, 0);
    pthread_mutex_unlock(&rules_lock);
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeAddWatchRule(JNIEnv *env, jobject thiz, jstring rule) {
    char *r = rules_dup(env, rule);
    rules_log("watch rule", r);
    pthread_mutex_lock(&rules_lock);
    rules_list_set(&rules_watch_rules, r, 1);
    pthread_mutex_unlock(&rules_lock);
}

JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeRemoveWatchRule(JNIEnv *env, jobject thiz, jstring rule) {
    char *r = rules_dup(env, rule);
    pthread_mutex_lock(&rules_lock);
    rules_list_set(&rules_watch_rules, r, 0);
    pthread_mutex_unlock(&rules_lock);
}

/* A function registered again replaces the earlier one unless that has a higher priority. */
JNIEXPORT void JNICALL Java_com_prinevia_zdd_ZDD_nativeRegisterFunc(JNIEnv *env, jclass cls, jint id, jobject func, jint priority) {
    if (id < 0 || id >= RULES_MAX_FUNCS || func == NULL) return;
    rules_keep_class(env, cls);
    jobject ref = (*env)->NewGlobalRef(env, func);
    jobject old = NULL;
    pthread_mutex_lock(&rules_lock);
    if (rules_funcs[id].func == NULL || priority >= rules_funcs[id].priority) {
        old = rules_funcs[id].func;
        rules_funcs[id].func = ref;
        rules_funcs[id].priority = priority;
        ref = NULL;
    }
    pthread_mutex_unlock(&rules_lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
    if (ref) (*env)->DeleteGlobalRef(env, ref);
}

typedef int (*bz2_decompress_fn)(char *dest, unsigned int *destLen, char *source, unsigned int sourceLen, int small, int verbosity);

JNIEXPORT jbyteArray JNICALL Java_com_prinevia_zdd_ZDD_bzip2Decompress(JNIEnv *env, jclass cls, jbyteArray input) {
    static bz2_decompress_fn decompress;
    if (decompress == NULL) {
        void *lib = dlopen("libbz2.so.1.0", RTLD_NOW);
        if (lib == NULL) lib = dlopen("libbz2.so.1", RTLD_NOW);
        if (lib) decompress = (bz2_decompress_fn) dlsym(lib, "BZ2_bzBuffToBuffDecompress");
    }
    jclass io = (*env)->FindClass(env, "java/io/IOException");
    if (decompress == NULL) {
        (*env)->ThrowNew(env, io, "bzip2: libbz2 not available");
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, input);
    jbyte *src = (*env)->GetByteArrayElements(env, input, NULL);
    unsigned int cap = len < 1024 ? 4096 : (unsigned int) len * 4;
    char *dst = NULL;
    int rc;
    for (;;) {
        char *grown = realloc(dst, cap);
        if (grown == NULL) { rc = -3; break; }   /* BZ_MEM_ERROR */
        dst = grown;
        unsigned int out = cap;
        rc = decompress(dst, &out, (char *) src, (unsigned int) len, 0, 0);
        if (rc == 0) { cap = out; break; }
        if (rc != -8 || cap > (1u << 30)) break;  /* BZ_OUTBUFF_FULL: try a bigger buffer */
        cap *= 2;
    }
    (*env)->ReleaseByteArrayElements(env, input, src, JNI_ABORT);
    jbyteArray result = NULL;
    if (rc == 0) {
        result = (*env)->NewByteArray(env, (jsize) cap);
        if (result) (*env)->SetByteArrayRegion(env, result, 0, (jsize) cap, (jbyte *) dst);
    } else {
        char msg[64];
        snprintf(msg, sizeof msg, "bzip2: decompression failed (%d)", rc);
        (*env)->ThrowNew(env, io, msg);
    }
    free(dst);
    return result;
}

/* new org.json.JSONObject(data), or NULL (exception cleared) when data is not a JSON object. */
static jobject rules_parse(JNIEnv *env, jstring data, jclass *json_class) {
    jclass cls = (*env)->FindClass(env, "org/json/JSONObject");
    if (cls == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    jobject obj = data ? (*env)->NewObject(env, cls, ctor, data) : NULL;
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); obj = NULL; }
    *json_class = cls;
    return obj;
}

static jstring rules_answer(JNIEnv *env, const char *fmt, jstring value) {
    char buf[1100];
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(buf, sizeof buf, fmt, v ? v : "\"\"");
    if (v) (*env)->ReleaseStringUTFChars(env, value, v);
    return (*env)->NewStringUTF(env, buf);
}

static jstring rules_run_rule(JNIEnv *env, jclass json, jobject request) {
    jmethodID opt = (*env)->GetMethodID(env, json, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID quote = (*env)->GetStaticMethodID(env, json, "quote", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->CallObjectMethod(env, request, opt, (*env)->NewStringUTF(env, "internalName"));
    jstring error = (*env)->CallStaticObjectMethod(env, json, quote,
            rules_answer(env, "Rule not found: %s", name));
    return rules_answer(env, "{\"triggered\":false,\"triggerValue\":\"\",\"timeTaken\":0,\"error\":%s,\"forensicJson\":\"{}\"}", error);
}

static jstring rules_evaluate_function(JNIEnv *env, jclass json, jobject request) {
    jmethodID opt_int = (*env)->GetMethodID(env, json, "optInt", "(Ljava/lang/String;I)I");
    jmethodID opt_array = (*env)->GetMethodID(env, json, "optJSONArray", "(Ljava/lang/String;)Lorg/json/JSONArray;");
    jint id = (*env)->CallIntMethod(env, request, opt_int, (*env)->NewStringUTF(env, "id"), -1);
    jobject args = (*env)->CallObjectMethod(env, request, opt_array, (*env)->NewStringUTF(env, "args"));
    if (args == NULL) {
        jclass array = (*env)->FindClass(env, "org/json/JSONArray");
        args = (*env)->NewObject(env, array, (*env)->GetMethodID(env, array, "<init>", "()V"));
    }
    jobject func = NULL;
    jclass zdd = NULL;
    jmethodID evaluate = NULL;
    pthread_mutex_lock(&rules_lock);
    if (id >= 0 && id < RULES_MAX_FUNCS && rules_funcs[id].func) func = (*env)->NewLocalRef(env, rules_funcs[id].func);
    if (rules_zdd_class) zdd = (*env)->NewLocalRef(env, rules_zdd_class);
    evaluate = rules_evaluate;
    pthread_mutex_unlock(&rules_lock);
    if (func == NULL || zdd == NULL) {
        char buf[64];
        snprintf(buf, sizeof buf, "{\"error\":\"No function registered: %d\"}", (int) id);
        return (*env)->NewStringUTF(env, buf);
    }
    jobject result = (*env)->CallStaticObjectMethod(env, zdd, evaluate, func, args);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID to_string = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "toString", "()Ljava/lang/String;");
    return result ? (*env)->CallObjectMethod(env, result, to_string) : NULL;
}

/* Answers the events addressed to the rules engine; NULL for any other event. */
static jstring rules_event(JNIEnv *env, const char *name, jstring data) {
    int run = strcmp(name, "com.prinevia.dd.runRule") == 0;
    int evaluate = strcmp(name, "com.prinevia.dd.evaluateFunction") == 0;
    if (strcmp(name, "com.prinevia.dd.cancelRule") == 0) rules_log("cancel rule: no rule is running", NULL);
    if (!run && !evaluate) return NULL;
    jclass json = NULL;
    jobject request = rules_parse(env, data, &json);
    if (request == NULL) return (*env)->NewStringUTF(env, "{\"error\":\"request is not a JSON object\"}");
    jstring answer = run ? rules_run_rule(env, json, request) : rules_evaluate_function(env, json, request);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return answer;
}
