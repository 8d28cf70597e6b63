/*
 * libAutoMap: the survey route of com.evralix.library.AutoMapCteater, which FlightRoutePlaneHelper
 * builds from the area the user draws (at least 3 vertices). Its callers pass, in order: the area's
 * vertices, the flight height (m), the camera, the side overlap (%), the forward overlap (%), the
 * start direction, the flight angle (degrees from east) and a style, and read the answer from
 * OnCreateAutoMapCB.onResultCB_(state, area, route, turns): state >= 0 is success; each array holds
 * latitude, longitude pairs (AutoMapCteater.doubleArr2AutoMapPointArr):
 *   area   the area's vertices,
 *   route  the waypoints of a back-and-forth sweep: parallel lines across the area, spaced so that
 *          neighbouring photo strips overlap by the side overlap (strip width 2 * h * tan(HFOV / 2),
 *          one field of view for every camera); each line enters and leaves the area,
 *   turns  the waypoints where the drone turns onto the next line.
 * The 3D (oblique) route flies the same sweep twice, the second across the first.
 * Start direction: bit 0 starts the first line from its other end, bit 1 starts at the far side.
 * Failures: -1 bad input (caught in Java), -2 height not above 0, -3 more lines than can be flown.
 * insertNewPoints adds a vertex to the last area and computes again with the same settings;
 * clearData forgets the area.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define MAXV 256
#define MAXLINES 800
#define HFOV_DEG 70.0
#define M_PER_DEG_LAT 110540.0
#define M_PER_DEG_LON 111320.0

static double area_lat[MAXV], area_lon[MAXV];
static int area_n;
static int last_height, last_sidelap, last_start, last_angle, last_3d;

typedef struct { double *v; int n, cap; } buf;

static void push(buf *b, double lat, double lon) {
    if (b->n + 2 > b->cap) { b->cap = b->cap ? b->cap * 2 : 64; b->v = realloc(b->v, b->cap * sizeof(double)); }
    b->v[b->n++] = lat;
    b->v[b->n++] = lon;
}

/* one sweep at angle deg; appends its waypoints to route and its inner turn points to turns */
static int sweep(double angle_deg, buf *route, buf *turns) {
    double lat0 = 0, lon0 = 0;
    for (int i = 0; i < area_n; i++) { lat0 += area_lat[i]; lon0 += area_lon[i]; }
    lat0 /= area_n; lon0 /= area_n;
    double kx = M_PER_DEG_LON * cos(lat0 * M_PI / 180.0), ky = M_PER_DEG_LAT;
    double a = angle_deg * M_PI / 180.0, ca = cos(a), sa = sin(a);
    double x[MAXV], y[MAXV];
    double ymin = 1e18, ymax = -1e18;
    for (int i = 0; i < area_n; i++) {
        double ex = (area_lon[i] - lon0) * kx, ny = (area_lat[i] - lat0) * ky;
        x[i] = ex * ca + ny * sa;          /* along the flight lines */
        y[i] = -ex * sa + ny * ca;         /* across them */
        if (y[i] < ymin) ymin = y[i];
        if (y[i] > ymax) ymax = y[i];
    }
    double spacing = 2.0 * last_height * tan(HFOV_DEG / 2 * M_PI / 180.0) * (1.0 - last_sidelap / 100.0);
    if (spacing < 1.0) spacing = 1.0;
    int lines = (int) floor((ymax - ymin) / spacing) + 1;
    if (lines > MAXLINES) return -3;
    double offset = ((ymax - ymin) - (lines - 1) * spacing) / 2.0;
    int first = route->n / 2, total = 0;
    for (int k = 0; k < lines; k++) {
        int line = (last_start & 2) ? lines - 1 - k : k;
        double yy = ymin + offset + line * spacing;
        double lo = 1e18, hi = -1e18;
        for (int i = 0, j = area_n - 1; i < area_n; j = i++) {
            if ((y[i] > yy) != (y[j] > yy) || (y[i] == yy && y[j] == yy)) {
                double t = (y[j] == y[i]) ? 0 : (yy - y[i]) / (y[j] - y[i]);
                double xx = x[i] + t * (x[j] - x[i]);
                if (xx < lo) lo = xx;
                if (xx > hi) hi = xx;
            } else if (y[i] == yy) {
                if (x[i] < lo) lo = x[i];
                if (x[i] > hi) hi = x[i];
            }
        }
        if (lo > hi) continue;
        int reverse = (k & 1) ^ (last_start & 1);
        double ends[2] = { reverse ? hi : lo, reverse ? lo : hi };
        for (int e = 0; e < 2; e++) {
            double ex = ends[e] * ca - yy * sa, ny = ends[e] * sa + yy * ca;
            push(route, lat0 + ny / ky, lon0 + ex / kx);
            total++;
        }
    }
    for (int i = first + 1; i < first + total - 1; i++) push(turns, route->v[2 * i], route->v[2 * i + 1]);
    return 0;
}

static jdoubleArray to_java(JNIEnv *env, const double *v, int n) {
    jdoubleArray arr = (*env)->NewDoubleArray(env, n);
    if (n > 0) (*env)->SetDoubleArrayRegion(env, arr, 0, n, v);
    return arr;
}

static void compute_and_answer(JNIEnv *env, jobject cb) {
    jclass cls = (*env)->GetObjectClass(env, cb);
    jmethodID m = (*env)->GetMethodID(env, cls, "onResultCB_", "(I[D[D[D)V");
    if (m == NULL) return;
    if (area_n < 3) { (*env)->CallVoidMethod(env, cb, m, -1, NULL, NULL, NULL); return; }
    if (last_height <= 0) { (*env)->CallVoidMethod(env, cb, m, -2, NULL, NULL, NULL); return; }
    buf route = {0}, turns = {0};
    int state = sweep(last_angle, &route, &turns);
    if (state == 0 && last_3d) state = sweep(last_angle + 90, &route, &turns);
    if (state < 0) {
        (*env)->CallVoidMethod(env, cb, m, state, NULL, NULL, NULL);
    } else {
        double area[2 * MAXV];
        for (int i = 0; i < area_n; i++) { area[2 * i] = area_lat[i]; area[2 * i + 1] = area_lon[i]; }
        (*env)->CallVoidMethod(env, cb, m, 0, to_java(env, area, 2 * area_n),
                to_java(env, route.v, route.n), to_java(env, turns.v, turns.n));
    }
    free(route.v);
    free(turns.v);
}

static int read_point(JNIEnv *env, jobject p, double *lat, double *lon) {
    if (p == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, p);
    *lat = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "lat", "D"));
    *lon = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "lon", "D"));
    return 1;
}

static void create(JNIEnv *env, jobjectArray points, jint height, jint sidelap, jbyte start, jint angle,
        int is3d, jobject cb) {
    jsize n = (*env)->GetArrayLength(env, points);
    area_n = 0;
    for (jsize i = 0; i < n && area_n < MAXV; i++) {
        if (read_point(env, (*env)->GetObjectArrayElement(env, points, i), &area_lat[area_n], &area_lon[area_n]))
            area_n++;
    }
    last_height = height;
    last_sidelap = sidelap < 0 ? 0 : (sidelap > 95 ? 95 : sidelap);
    last_start = start;
    last_angle = angle;
    last_3d = is3d;
    compute_and_answer(env, cb);
}

/* (points, height, camera, side overlap, forward overlap, start direction, angle, style, cb) */
JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_createMapPoints2D(JNIEnv *env, jobject self,
        jobjectArray points, jint height, jbyte camera, jint sidelap, jint overlap, jbyte start, jint angle,
        jint style, jobject cb) {
    create(env, points, height, sidelap, start, angle, 0, cb);
}

JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_createMapPoints3D(JNIEnv *env, jobject self,
        jobjectArray points, jint height, jbyte camera, jint sidelap, jint overlap, jbyte start, jint angle,
        jint style, jobject cb) {
    create(env, points, height, sidelap, start, angle, 1, cb);
}

JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_insertNewPoints(JNIEnv *env, jobject self,
        jobject point, jobject cb) {
    if (area_n < MAXV && read_point(env, point, &area_lat[area_n], &area_lon[area_n])) area_n++;
    compute_and_answer(env, cb);
}

JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_clearData(JNIEnv *env, jobject self) {
    area_n = 0;
}
