/*
 * Stand-in for the camera's native GPS parser, libmp4Parser-lib, which is outside code that can't
 * be had here. It answers GPSParser's two external functions by reading the video file itself:
 * the payload of the file's top-level MP4 box of type "gps " is the GPS record text.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The payload of the top-level "gps " box as a NUL-terminated string, or NULL when the file
 * can't be read or has no such box. The caller frees it. */
static char *read_gps_box(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    char *text = NULL;
    unsigned char h[16];
    while (fread(h, 1, 8, f) == 8) {
        uint64_t size = (uint64_t) h[0] << 24 | h[1] << 16 | h[2] << 8 | h[3];
        uint64_t header = 8;
        if (size == 1) {
            /* 64-bit size follows the type */
            if (fread(h + 8, 1, 8, f) != 8) break;
            size = 0;
            for (int i = 8; i < 16; i++) size = size << 8 | h[i];
            header = 16;
        } else if (size == 0) {
            /* the box runs to the end of the file */
            long here = ftell(f);
            fseek(f, 0, SEEK_END);
            size = (uint64_t) (ftell(f) - here) + header;
            fseek(f, here, SEEK_SET);
        }
        if (size < header) break;
        uint64_t length = size - header;
        if (memcmp(h + 4, "gps ", 4) == 0) {
            text = malloc(length + 1);
            if (text != NULL && fread(text, 1, length, f) == length) {
                text[length] = '\0';
            } else {
                free(text);
                text = NULL;
            }
            break;
        }
        if (fseeko(f, (off_t) length, SEEK_CUR) != 0) break;
    }
    fclose(f);
    return text;
}

static char *read_gps_box_of(JNIEnv *env, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return NULL;
    char *text = read_gps_box(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return text;
}

JNIEXPORT jstring JNICALL
Java_com_solnevo_camera_gpsparser_GPSParser_parserGPS(JNIEnv *env, jobject thiz, jstring path) {
    char *text = read_gps_box_of(env, path);
    if (text == NULL) return NULL;
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_solnevo_camera_gpsparser_GPSParser_hasGPS(JNIEnv *env, jobject thiz, jstring path) {
    char *text = read_gps_box_of(env, path);
    jint found = text != NULL ? 1 : 0;
    free(text);
    return found;
}
