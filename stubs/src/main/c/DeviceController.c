/*
 * Stand-in for the MRZ/face camera device library (libcidad + libDeviceController), not the
 * device: there is no camera, no OCR and no face matching here. What stands in front of each
 * camera is a file named in config.ini, section [EKYC]; paths are absolute or relative to the
 * working folder, and both files are re-read on every call, so they can be edited while the
 * program runs.
 *
 *   mrzUSBCamGUID     = "mrz.txt";   three lines: document number, birth date (YYMMDD),
 *                                    expiry date (YYMMDD). Whitespace/CR around each line is
 *                                    trimmed; the MRZ is valid when all three are non-empty.
 *   faceregUSBCamGUID = "face.ppm";  binary PPM (P6, maxval 255). Optional header comments:
 *                                    "# rect X Y W H" (face box, default the whole frame) and
 *                                    "# score S" (match score, reported only while the face
 *                                    bank holds a registered photo; otherwise 0).
 *
 * The handle given to Java is a pointer to a Controller. destroyController releases what the
 * Controller holds but keeps the (small) struct itself as a tombstone, so a second destroy (from
 * finalize) or a late call with the same handle is harmless.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BANK_MAX 16
#define MRZ_MAX_BYTES (1L << 20)
#define PPM_MAX_BYTES (256L << 20)

typedef struct {
    pthread_mutex_t lock;
    int destroyed, mrz_open, face_open;
    char *mrz_path, *face_path;  /* may be NULL */
    char *bank[BANK_MAX];        /* registered Base64 photos */
    int bank_n;
} Controller;

static Controller *ctl(jlong h) { return (Controller *)(intptr_t)h; }

static void clear_bank(Controller *c) {
    for (int i = 0; i < c->bank_n; i++) free(c->bank[i]);
    c->bank_n = 0;
}

/* Whole file, NUL-terminated; NULL if missing, unreadable or not smaller than max bytes. */
static unsigned char *read_file(const char *path, long max, size_t *len) {
    FILE *f;
    size_t cap = 65536, n = 0, r;
    unsigned char *buf, *nb;
    long size;
    if (!path || !(f = fopen(path, "rb"))) return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) > 0 && size < max) cap = (size_t)size + 1;
    rewind(f);
    buf = malloc(cap + 1);
    while (buf) {
        if (n == cap) {
            if (cap >= (size_t)max || !(nb = realloc(buf, cap * 2 + 1))) { free(buf); buf = NULL; break; }
            buf = nb;
            cap *= 2;
        }
        r = fread(buf + n, 1, cap - n, f);
        n += r;
        if (r == 0) {
            if (ferror(f)) { free(buf); buf = NULL; }
            break;
        }
    }
    fclose(f);
    if (buf) { buf[n] = 0; *len = n; }
    return buf;
}

/* ---- Java objects ---- */

static jobject make(JNIEnv *env, const char *cls, const char *sig, const jvalue *args) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m;
    jobject o = NULL;
    if (!c) return NULL;
    if ((m = (*env)->GetMethodID(env, c, "<init>", sig))) o = (*env)->NewObjectA(env, c, m, args);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static jobject make_rect(JNIEnv *env, const int r[4]) {
    jvalue a[4];
    for (int i = 0; i < 4; i++) a[i].i = r[i];
    return make(env, "org/bririvik/id/CidadRect", "(IIII)V", a);
}

static jobject make_mrz(JNIEnv *env, const char *num, const char *birth, const char *expiry, int valid) {
    jvalue a[4];
    if (!(a[0].l = (*env)->NewStringUTF(env, num))) return NULL;
    if (!(a[1].l = (*env)->NewStringUTF(env, birth))) return NULL;
    if (!(a[2].l = (*env)->NewStringUTF(env, expiry))) return NULL;
    a[3].z = valid ? JNI_TRUE : JNI_FALSE;
    return make(env, "org/bririvik/id/CidadMRZInfo",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", a);
}

/* pixels: w*h*3 bytes B,G,R (ignored when w*h is 0); faces: 0 or 1 */
static jobject make_faces(JNIEnv *env, int faces, int w, int h, const unsigned char *pixels,
                          const int rect[4], float score) {
    jvalue a[5], fi[5], img[4];
    jsize n = (jsize)w * h * 3;
    jclass fc = (*env)->FindClass(env, "org/bririvik/id/CidadFaceInfo");
    if (!fc) return NULL;
    a[0].l = (*env)->NewObjectArray(env, faces, fc, NULL);
    (*env)->DeleteLocalRef(env, fc);
    if (!a[0].l || !(a[3].l = make_rect(env, rect))) return NULL;
    if (faces) {
        fi[0].l = a[3].l;
        fi[1].f = score;
        if (!(fi[2].l = (*env)->NewFloatArray(env, 0))) return NULL;
        fi[3].z = JNI_TRUE;
        fi[4].z = JNI_TRUE;
        jobject info = make(env, "org/bririvik/id/CidadFaceInfo", "(Lorg/bririvik/id/CidadRect;F[FZZ)V", fi);
        if (!info) return NULL;
        (*env)->SetObjectArrayElement(env, a[0].l, 0, info);
    }
    img[0].i = w;
    img[1].i = h;
    img[2].i = 3;
    if (!(img[3].l = (*env)->NewByteArray(env, n))) return NULL;
    if (n) (*env)->SetByteArrayRegion(env, img[3].l, 0, n, (const jbyte *)pixels);
    if (!(a[2].l = make(env, "org/bririvik/id/CidadImageData", "(III[B)V", img))) return NULL;
    a[1].i = faces;
    a[4].f = score;
    return make(env, "org/bririvik/id/CidadFaceInfoArray",
                "([Lorg/bririvik/id/CidadFaceInfo;ILorg/bririvik/id/CidadImageData;Lorg/bririvik/id/CidadRect;F)V", a);
}

static jobject no_faces(JNIEnv *env) {
    static const int zero[4] = {0, 0, 0, 0};
    return make_faces(env, 0, 0, 0, NULL, zero, 0.0f);
}

/* ---- lifecycle ---- */

/* Copy of param.<group>.usbCamGUID, or NULL (pending exception if a field does not exist). */
static char *cam_path(JNIEnv *env, jobject param, const char *group, const char *sig) {
    jclass pc = (*env)->GetObjectClass(env, param);
    jfieldID gf = (*env)->GetFieldID(env, pc, group, sig), sf;
    jobject g;
    jstring s;
    const char *u;
    char *copy = NULL;
    if (!gf || !(g = (*env)->GetObjectField(env, param, gf))) return NULL;
    if (!(sf = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, g), "usbCamGUID", "Ljava/lang/String;")))
        return NULL;
    if (!(s = (*env)->GetObjectField(env, g, sf)) || !(u = (*env)->GetStringUTFChars(env, s, NULL))) return NULL;
    copy = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return copy;
}

JNIEXPORT jlong JNICALL Java_org_bririvik_id_DeviceController_createController(JNIEnv *env, jobject self, jobject param) {
    Controller *c = calloc(1, sizeof *c);
    if (!c) return 0;
    pthread_mutex_init(&c->lock, NULL);
    if (param) {
        c->mrz_path = cam_path(env, param, "mrz", "Lorg/bririvik/id/CidadParam$OCRConfig;");
        if (!(*env)->ExceptionCheck(env))
            c->face_path = cam_path(env, param, "facereg", "Lorg/bririvik/id/CidadParam$FaceConfig;");
        if ((*env)->ExceptionCheck(env)) {
            free(c->mrz_path);
            free(c->face_path);
            pthread_mutex_destroy(&c->lock);
            free(c);
            return 0;
        }
    }
    return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_org_bririvik_id_DeviceController_destroyController(JNIEnv *env, jobject self, jlong h) {
    Controller *c = ctl(h);
    if (!c) return;
    pthread_mutex_lock(&c->lock);
    if (!c->destroyed) {
        c->destroyed = 1;
        c->mrz_open = c->face_open = 0;
        free(c->mrz_path);
        free(c->face_path);
        c->mrz_path = c->face_path = NULL;
        clear_bank(c);
    }
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT jobject JNICALL Java_org_bririvik_id_DeviceController_getDeviceStatus(JNIEnv *env, jobject self, jlong h) {
    Controller *c = ctl(h);
    jvalue a[3];
    a[0].z = a[1].z = a[2].z = JNI_FALSE;
    if (c) {
        pthread_mutex_lock(&c->lock);
        a[0].z = !c->destroyed;
        a[1].z = c->mrz_open ? JNI_TRUE : JNI_FALSE;
        a[2].z = c->face_open ? JNI_TRUE : JNI_FALSE;
        pthread_mutex_unlock(&c->lock);
    }
    return make(env, "org/bririvik/id/CidadDeviceStatus", "(ZZZ)V", a);
}

static void set_flag(jlong h, int mrz, int value) {
    Controller *c = ctl(h);
    if (!c) return;
    pthread_mutex_lock(&c->lock);
    if (!c->destroyed) *(mrz ? &c->mrz_open : &c->face_open) = value;
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT void JNICALL Java_org_bririvik_id_DeviceController_openMRZReader(JNIEnv *env, jobject self, jlong h) { set_flag(h, 1, 1); }
JNIEXPORT void JNICALL Java_org_bririvik_id_DeviceController_closeMRZReader(JNIEnv *env, jobject self, jlong h) { set_flag(h, 1, 0); }
JNIEXPORT void JNICALL Java_org_bririvik_id_DeviceController_openFaceDetector(JNIEnv *env, jobject self, jlong h) { set_flag(h, 0, 1); }
JNIEXPORT void JNICALL Java_org_bririvik_id_DeviceController_closeFaceDetector(JNIEnv *env, jobject self, jlong h) { set_flag(h, 0, 0); }

/* Path of the file in front of an open camera (a copy, or NULL); *banked = photos in the bank. */
static char *open_camera_path(jlong h, int mrz, int *banked) {
    Controller *c = ctl(h);
    char *path = NULL, *file;
    if (!c) return NULL;
    pthread_mutex_lock(&c->lock);
    file = mrz ? c->mrz_path : c->face_path;
    if (!c->destroyed && (mrz ? c->mrz_open : c->face_open) && file) path = strdup(file);
    if (banked) *banked = c->bank_n;
    pthread_mutex_unlock(&c->lock);
    return path;
}

/* ---- MRZ ---- */

static int is_space(int ch) { return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n' || ch == '\f' || ch == '\v'; }

JNIEXPORT jobject JNICALL Java_org_bririvik_id_DeviceController_readMRZ(JNIEnv *env, jobject self, jlong h) {
    char *path = open_camera_path(h, 1, NULL), *text, *line[3] = {NULL, NULL, NULL}, *p, *e;
    size_t len = 0;
    int n = 0;
    jobject r;
    text = (char *)read_file(path, MRZ_MAX_BYTES, &len);
    free(path);
    if (!text) return make_mrz(env, "", "", "", 0);
    p = text;
    while (n < 3 && p < text + len) {
        e = memchr(p, '\n', (size_t)(text + len - p));
        if (!e) e = text + len;
        *e = 0;
        line[n++] = p;
        p = e + 1;
    }
    for (int i = 0; i < n; i++) {
        while (is_space((unsigned char)*line[i])) line[i]++;
        for (e = line[i] + strlen(line[i]); e > line[i] && is_space((unsigned char)e[-1]); ) *--e = 0;
    }
    if (n == 3 && *line[0] && *line[1] && *line[2]) r = make_mrz(env, line[0], line[1], line[2], 1);
    else r = make_mrz(env, "", "", "", 0);
    free(text);
    return r;
}

/* ---- face ---- */

/* Locale-independent decimal: [+-]digits[.digits]; returns the end, or NULL. */
static const char *parse_decimal(const char *s, float *out) {
    double v = 0, scale = 1;
    int neg = 0, digits = 0;
    if (*s == '+' || *s == '-') neg = *s++ == '-';
    for (; *s >= '0' && *s <= '9'; s++, digits++) v = v * 10 + (*s - '0');
    if (*s == '.')
        for (s++; *s >= '0' && *s <= '9'; s++, digits++) v += (*s - '0') * (scale /= 10);
    if (!digits) return NULL;
    *out = (float)(neg ? -v : v);
    return s;
}

/* One header comment (text after '#'): "rect X Y W H" or "score S". Returns 1 if it set rect. */
static int ppm_comment(const char *s, int rect[4], float *score) {
    int v[4], end = 0;
    float f;
    while (is_space((unsigned char)*s)) s++;
    if (strncmp(s, "rect", 4) == 0 && is_space((unsigned char)s[4])) {
        if (sscanf(s + 4, "%d %d %d %d %n", &v[0], &v[1], &v[2], &v[3], &end) == 4 && s[4 + end] == 0) {
            memcpy(rect, v, sizeof v);
            return 1;
        }
    } else if (strncmp(s, "score", 5) == 0 && is_space((unsigned char)s[5])) {
        for (s += 5; is_space((unsigned char)*s); s++) {}
        if ((s = parse_decimal(s, &f))) {
            while (is_space((unsigned char)*s)) s++;
            if (!*s) *score = f;
        }
    }
    return 0;
}

/* Parses a P6 image in place: pixels become B,G,R. Returns the pixel offset, or 0 if not a PPM. */
static size_t ppm_parse(unsigned char *b, size_t len, int *w, int *h, int rect[4], int *has_rect, float *score) {
    size_t p = 2;
    long v[3];
    char comment[256];
    if (len < 3 || b[0] != 'P' || b[1] != '6' || (!is_space(b[2]) && b[2] != '#')) return 0;
    for (int k = 0; k < 3; k++) {
        for (;;) {
            while (p < len && is_space(b[p])) p++;
            if (p >= len || b[p] != '#') break;
            size_t n = 0;
            for (p++; p < len && b[p] != '\n' && b[p] != '\r'; p++)
                if (n < sizeof comment - 1) comment[n++] = (char)b[p];
            comment[n] = 0;
            if (ppm_comment(comment, rect, score)) *has_rect = 1;
        }
        if (p >= len || b[p] < '0' || b[p] > '9') return 0;
        for (v[k] = 0; p < len && b[p] >= '0' && b[p] <= '9'; p++)
            if ((v[k] = v[k] * 10 + (b[p] - '0')) > 65535) return 0;
    }
    if (v[0] == 0 || v[1] == 0 || v[2] != 255 || p >= len || !is_space(b[p])) return 0;
    p++; /* the single whitespace before the raster */
    if ((size_t)v[0] * (size_t)v[1] * 3 > len - p) return 0;
    *w = (int)v[0];
    *h = (int)v[1];
    for (unsigned char *q = b + p, *end = q + (size_t)v[0] * (size_t)v[1] * 3; q < end; q += 3) {
        unsigned char t = q[0];
        q[0] = q[2];
        q[2] = t;
    }
    return p;
}

JNIEXPORT jobject JNICALL Java_org_bririvik_id_DeviceController_detectFace(JNIEnv *env, jobject self, jlong h) {
    int banked = 0, w = 0, hgt = 0, has_rect = 0, rect[4] = {0, 0, 0, 0};
    float score = 0.0f;
    size_t len = 0, off = 0;
    char *path = open_camera_path(h, 0, &banked);
    unsigned char *img = read_file(path, PPM_MAX_BYTES, &len);
    jobject r;
    free(path);
    if (img) off = ppm_parse(img, len, &w, &hgt, rect, &has_rect, &score);
    if (!off) {
        free(img);
        return no_faces(env);
    }
    if (!has_rect) {
        rect[0] = rect[1] = 0;
        rect[2] = w;
        rect[3] = hgt;
    }
    r = make_faces(env, 1, w, hgt, img + off, rect, banked > 0 ? score : 0.0f);
    free(img);
    return r;
}

/* ---- face bank ---- */

JNIEXPORT jboolean JNICALL Java_org_bririvik_id_DeviceController_registerCitizenAuthorizedPhoto(JNIEnv *env, jobject self, jstring photo, jlong h) {
    Controller *c = ctl(h);
    const char *u;
    char *copy;
    int ok = 0;
    if (!c || !photo || !(u = (*env)->GetStringUTFChars(env, photo, NULL))) return JNI_FALSE;
    copy = *u ? strdup(u) : NULL;
    (*env)->ReleaseStringUTFChars(env, photo, u);
    if (!copy) return JNI_FALSE;
    pthread_mutex_lock(&c->lock);
    if (!c->destroyed && c->bank_n < BANK_MAX) {
        c->bank[c->bank_n++] = copy;
        ok = 1;
    }
    pthread_mutex_unlock(&c->lock);
    if (!ok) free(copy);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_org_bririvik_id_DeviceController_clearFaceBank(JNIEnv *env, jobject self, jlong h) {
    Controller *c = ctl(h);
    int ok = 0;
    if (!c) return JNI_FALSE;
    pthread_mutex_lock(&c->lock);
    if (!c->destroyed) {
        clear_bank(c);
        ok = 1;
    }
    pthread_mutex_unlock(&c->lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}
