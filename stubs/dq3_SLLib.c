/*
 * dq3_SLLib.c - stand-in for the game's native library libdq3_SLLib.so,
 * written for host (JVM) tests. It is not the original library.
 *
 * What it does:
 *   - SLFunc.GetCompileDate/GetCompileTime return this file's __DATE__/__TIME__.
 *   - SLFile keeps a real, mutex-protected registry of byte buffers
 *     (handles 0..32767): RegistBuffer, ReadBuffer, ReleaseBuffer,
 *     ReleaseBufferAll, InitBuffer.
 * What it does not do:
 *   - SLBinary._decode/_decode4 leave the bytes unchanged; the game's
 *     resource decoding is deliberately not reproduced.
 *   - SLBitmap.TexImage2D_Palette is a no-op (no GL upload).
 *
 * JNI names follow package com.valvirio.android_googleplay.lib.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define MAX_BUFFERS 32768

typedef struct {
    jbyte *data; /* NULL when the slot is free */
    jint size;
} Buffer;

static Buffer buffers[MAX_BUFFERS];
static pthread_mutex_t buffers_lock = PTHREAD_MUTEX_INITIALIZER;

/* Frees every buffer; caller holds buffers_lock. */
static void free_all_locked(void)
{
    for (int i = 0; i < MAX_BUFFERS; i++) {
        free(buffers[i].data);
        buffers[i].data = NULL;
        buffers[i].size = 0;
    }
}

/* ---- SLFunc ---- */

JNIEXPORT jstring JNICALL
Java_com_valvirio_android_1googleplay_lib_SLFunc_GetCompileDate(JNIEnv *env, jclass cls)
{
    (void)cls;
    return (*env)->NewStringUTF(env, __DATE__);
}

JNIEXPORT jstring JNICALL
Java_com_valvirio_android_1googleplay_lib_SLFunc_GetCompileTime(JNIEnv *env, jclass cls)
{
    (void)cls;
    return (*env)->NewStringUTF(env, __TIME__);
}

/* ---- SLBinary (instance methods): bytes are left unchanged ---- */

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLBinary__1decode(JNIEnv *env, jobject self,
        jbyteArray data, jbyteArray key, jint keySize, jint offset)
{
    (void)env; (void)self; (void)data; (void)key; (void)keySize; (void)offset;
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLBinary__1decode4(JNIEnv *env, jobject self,
        jbyteArray data, jint key, jint keySize, jint offset)
{
    (void)env; (void)self; (void)data; (void)key; (void)keySize; (void)offset;
}

/* ---- SLBitmap: no-op ---- */

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLBitmap_TexImage2D_1Palette(JNIEnv *env, jclass cls,
        jint textureWidth, jint textureHeight, jint imageWidth, jint imageHeight,
        jbyteArray paletteIndices, jbyteArray palette)
{
    (void)env; (void)cls; (void)textureWidth; (void)textureHeight;
    (void)imageWidth; (void)imageHeight; (void)paletteIndices; (void)palette;
}

/* ---- SLFile: buffer registry ---- */

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLFile_InitBuffer(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    pthread_mutex_lock(&buffers_lock);
    free_all_locked();
    pthread_mutex_unlock(&buffers_lock);
}

JNIEXPORT void JNICALL
Java_com_valvirio_android_1googleplay_lib_SLFile_ReleaseBufferAll(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    pthread_mutex_lock(&buffers_lock);
    free_all_locked();
    pthread_mutex_unlock(&buffers_lock);
}

/* Copies bb[offs..offs+size) into a new buffer; returns its handle, or -1. */
JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLFile_RegistBuffer(JNIEnv *env, jclass cls,
        jbyteArray bb, jint offs, jint size)
{
    (void)cls;
    if (bb == NULL || offs < 0 || size < 0)
        return -1;
    jsize len = (*env)->GetArrayLength(env, bb);
    if ((jlong)offs + (jlong)size > (jlong)len)
        return -1;

    jbyte *copy = malloc(size > 0 ? (size_t)size : 1);
    if (copy == NULL)
        return -1;
    (*env)->GetByteArrayRegion(env, bb, offs, size, copy);

    jint handle = -1;
    pthread_mutex_lock(&buffers_lock);
    for (int i = 0; i < MAX_BUFFERS; i++) {
        if (buffers[i].data == NULL) {
            buffers[i].data = copy;
            buffers[i].size = size;
            handle = i;
            break;
        }
    }
    pthread_mutex_unlock(&buffers_lock);
    if (handle < 0)
        free(copy);
    return handle;
}

/*
 * Copies up to size bytes from buffer index at pos into bb[offs..]; returns
 * the count copied, clamped to what the buffer holds past pos and to the room
 * in bb. -1 for a bad handle or bad arguments (null bb, negative values).
 */
JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLFile_ReadBuffer(JNIEnv *env, jclass cls,
        jint index, jint pos, jbyteArray bb, jint offs, jint size)
{
    (void)cls;
    if (index < 0 || index >= MAX_BUFFERS)
        return -1;
    if (bb == NULL || pos < 0 || offs < 0 || size < 0)
        return -1;
    jsize room = (*env)->GetArrayLength(env, bb);
    if (offs > room)
        return -1;

    jint count = -1;
    pthread_mutex_lock(&buffers_lock);
    if (buffers[index].data != NULL) {
        jint avail = pos < buffers[index].size ? buffers[index].size - pos : 0;
        count = size;
        if (count > avail)
            count = avail;
        if (count > room - offs)
            count = room - offs;
        if (count > 0)
            (*env)->SetByteArrayRegion(env, bb, offs, count, buffers[index].data + pos);
    }
    pthread_mutex_unlock(&buffers_lock);
    return count;
}

JNIEXPORT jint JNICALL
Java_com_valvirio_android_1googleplay_lib_SLFile_ReleaseBuffer(JNIEnv *env, jclass cls, jint index)
{
    (void)env; (void)cls;
    if (index < 0 || index >= MAX_BUFFERS)
        return -1;
    jint result = -1;
    pthread_mutex_lock(&buffers_lock);
    if (buffers[index].data != NULL) {
        free(buffers[index].data);
        buffers[index].data = NULL;
        buffers[index].size = 0;
        result = 0;
    }
    pthread_mutex_unlock(&buffers_lock);
    return result;
}
