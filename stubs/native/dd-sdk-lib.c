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
