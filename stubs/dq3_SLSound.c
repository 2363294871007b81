/*
 * dq3_SLSound.c - stand-in for the game's native sound library
 * libdq3_SLSound.so, written for host (JVM) tests. It is not the original
 * library and produces no audio.
 *
 * What it does: keeps mutex-protected tables of sound data (a copy of each
 * AddData array) and sound controls, and records their state: playing,
 * stopped, paused, volume, and a global suspended flag. A started sound lasts
 * one millisecond of play per byte of its data (time does not run while it is
 * paused or the engine is suspended); IsExist reports 1 until it has run that
 * long or is stopped.
 * What it does not do: decode or play anything.
 *
 * Handles are non-zero and come from increasing counters, so a stale handle
 * is simply unknown. Unknown handles are ignored (GetVolume returns 0).
 * JNI names follow package com.valvirio.android_googleplay.lib.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <time.h>

#define MAX_DATA  1024
#define MAX_CTRLS 64

typedef struct {
    jint handle;   /* 0 when the slot is free */
    jbyte *bytes;
    jsize size;
} SoundData;

typedef struct {
    jint handle;   /* 0 when the slot is free */
    jint data;
    int started;
    int stopped;
    int paused;
    float volume;
    long long length;  /* ms: one per data byte */
    long long played;  /* ms played before `since` */
    long long since;   /* ms clock when play last (re)started or was folded */
} SoundCtrl;

static SoundData datas[MAX_DATA];
static SoundCtrl ctrls[MAX_CTRLS];
static jint next_data_handle = 1;
static jint next_ctrl_handle = 1;
static int suspended;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jint new_handle(jint *counter)
{
    jint h = *counter;
    *counter = (h >= 0x7fffffff) ? 1 : h + 1;
    return h;
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Caller holds lock. Adds the time run since `since` to `played`; call before
 * paused or suspended changes. */
static void fold(SoundCtrl *c, long long now)
{
    if (c->started && !c->stopped && !c->paused && !suspended)
        c->played += now - c->since;
    c->since = now;
}

/* Caller holds lock. */
static void reset_locked(void)
{
    for (int i = 0; i < MAX_DATA; i++) {
        free(datas[i].bytes);
        datas[i].bytes = NULL;
        datas[i].size = 0;
        datas[i].handle = 0;
    }
    for (int i = 0; i < MAX_CTRLS; i++)
        ctrls[i].handle = 0;
    suspended = 0;
}

/* Caller holds lock. */
static SoundCtrl *find_ctrl(jint handle)
{
    if (handle == 0)
        return NULL;
    for (int i = 0; i < MAX_CTRLS; i++)
        if (ctrls[i].handle == handle)
            return &ctrls[i];
    return NULL;
}

/* Caller holds lock. */
static SoundData *find_data(jint handle)
{
    if (handle == 0)
        return NULL;
    for (int i = 0; i < MAX_DATA; i++)
        if (datas[i].handle == handle)
            return &datas[i];
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1AudioInitialize(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    pthread_mutex_lock(&lock);
    reset_locked();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1Terminate(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    pthread_mutex_lock(&lock);
    reset_locked();
    pthread_mutex_unlock(&lock);
}

/* Folds every control's play time, then sets the engine's suspended flag. */
static jint set_suspended(int flag)
{
    pthread_mutex_lock(&lock);
    long long now = now_ms();
    for (int i = 0; i < MAX_CTRLS; i++)
        if (ctrls[i].handle != 0)
            fold(&ctrls[i], now);
    suspended = flag;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1Suspend(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return set_suspended(1);
}

JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1Resume(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return set_suspended(0);
}

/* Keeps a copy of bytes; returns a non-zero data handle, 0 for null/empty or a full table. */
JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1AddData(JNIEnv *env, jclass cls,
        jbyteArray bytes)
{
    (void)cls;
    if (bytes == NULL)
        return 0;
    jsize size = (*env)->GetArrayLength(env, bytes);
    if (size <= 0)
        return 0;
    jbyte *copy = malloc((size_t)size);
    if (copy == NULL)
        return 0;
    (*env)->GetByteArrayRegion(env, bytes, 0, size, copy);

    jint handle = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_DATA; i++) {
        if (datas[i].handle == 0) {
            handle = new_handle(&next_data_handle);
            datas[i].handle = handle;
            datas[i].bytes = copy;
            datas[i].size = size;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (handle == 0)
        free(copy);
    return handle;
}

/* Forgets the data handle; returns 0, or -1 if it was unknown. */
JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1RemoveDataSync(JNIEnv *env, jclass cls,
        jint data, jint unk)
{
    (void)env; (void)cls; (void)unk;
    jint result = -1;
    pthread_mutex_lock(&lock);
    SoundData *d = find_data(data);
    if (d != NULL) {
        free(d->bytes);
        d->bytes = NULL;
        d->size = 0;
        d->handle = 0;
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* Non-zero control handle for a known data handle, else 0. Reuses free or stopped slots. */
JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1CreateSound(JNIEnv *env, jclass cls,
        jint data, jint unk)
{
    (void)env; (void)cls; (void)unk;
    jint handle = 0;
    pthread_mutex_lock(&lock);
    SoundData *d = find_data(data);
    if (d != NULL) {
        for (int i = 0; i < MAX_CTRLS; i++) {
            if (ctrls[i].handle == 0 || ctrls[i].stopped) {
                handle = new_handle(&next_ctrl_handle);
                ctrls[i].handle = handle;
                ctrls[i].data = data;
                ctrls[i].length = d->size;
                ctrls[i].started = 0;
                ctrls[i].stopped = 0;
                ctrls[i].paused = 0;
                ctrls[i].volume = 1.0f;
                break;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

/* Marks the control playing; returns 0, or -1 if unknown. */
JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1SoundCtrl_1Start(JNIEnv *env, jclass cls,
        jint track, jint n)
{
    (void)env; (void)cls; (void)n;
    jint result = -1;
    pthread_mutex_lock(&lock);
    SoundCtrl *c = find_ctrl(track);
    if (c != NULL) {
        c->started = 1;
        c->stopped = 0;
        c->paused = 0;
        c->played = 0;
        c->since = now_ms();
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1SoundCtrl_1Stop(JNIEnv *env, jclass cls,
        jint handle, jint n)
{
    (void)env; (void)cls; (void)n;
    pthread_mutex_lock(&lock);
    SoundCtrl *c = find_ctrl(handle);
    if (c != NULL)
        c->stopped = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1StopAllSounds(JNIEnv *env, jclass cls,
        jint n)
{
    (void)env; (void)cls; (void)n;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_CTRLS; i++)
        if (ctrls[i].handle != 0)
            ctrls[i].stopped = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1SoundCtrl_1SetPause(JNIEnv *env, jclass cls,
        jint handle, jint pause, jint n)
{
    (void)env; (void)cls; (void)n;
    pthread_mutex_lock(&lock);
    SoundCtrl *c = find_ctrl(handle);
    if (c != NULL) {
        fold(c, now_ms());
        c->paused = (pause != 0);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1SoundCtrl_1SetVolume(JNIEnv *env, jclass cls,
        jint handle, jfloat volume, jint n)
{
    (void)env; (void)cls; (void)n;
    pthread_mutex_lock(&lock);
    SoundCtrl *c = find_ctrl(handle);
    if (c != NULL)
        c->volume = volume;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1SoundCtrl_1GetVolume(JNIEnv *env, jclass cls,
        jint ctrl)
{
    (void)env; (void)cls;
    jfloat volume = 0.0f;
    pthread_mutex_lock(&lock);
    SoundCtrl *c = find_ctrl(ctrl);
    if (c != NULL)
        volume = c->volume;
    pthread_mutex_unlock(&lock);
    return volume;
}

/* 1 while started, not stopped and not yet run one ms per data byte, else 0. */
JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLSound_SdSoundSystem_1SoundCtrl_1IsExist(JNIEnv *env, jclass cls,
        jint ctrl)
{
    (void)env; (void)cls;
    jint exists = 0;
    pthread_mutex_lock(&lock);
    SoundCtrl *c = find_ctrl(ctrl);
    if (c != NULL && c->started && !c->stopped) {
        fold(c, now_ms());
        if (c->played < c->length)
            exists = 1;
    }
    pthread_mutex_unlock(&lock);
    return exists;
}
