/*
 * libAutoMap: the survey route of com.evralix.library.AutoMapCteater, which FlightRoutePlaneHelper
 * builds from the area the user draws (at least 3 vertices). Its callers pass, in order: the area's
 * vertices, the flight height (m), the camera, the side overlap (%), the forward overlap (%), the
 * start direction, the flight angle (degrees from east) and a style, and read the answer from
 * OnCreateAutoMapCB.onResultCB_(state, area, lines, waypoints) (FlightRoutePlaneHelper.drawOnMap:
 * aerialPoints, lineLayoutPoints, turnPoints). Each array holds latitude, longitude pairs
 * (AutoMapCteater.doubleArr2AutoMapPointArr):
 *   area       the area's vertices (the outline the map draws and the plan stores),
 *   lines      the path the map draws: a back-and-forth sweep of parallel lines across the area,
 *              spaced so that neighbouring photo strips overlap by the side overlap (strip width
 *              2 * h * tan(HFOV / 2), one field of view for every camera); each line enters and
 *              leaves the area, and these two ends are the points of this array, in flying order,
 *   waypoints  the points the drone flies and photographs, in flying order, the first being the
 *              start: along each line from its entry to its exit, spaced so that neighbouring
 *              photos overlap by the forward overlap (footprint 2 * h * tan(VFOV / 2)). A line's
 *              ends are copied exactly from the lines array: the caller marks a waypoint equal to
 *              a line point as a turning point.
 * The 3D (oblique) route flies the same sweep twice, the second across the first.
 * Start direction: bit 0 starts the first line from its other end, bit 1 starts at the far side.
 * state, as FlightRoutePlaneHelper.getResult reads it: 0 success (only then the arrays are set),
 * 1 no area, 2 fewer than 3 vertices, 3 spacing along the lines too small, 4 side spacing too small,
 * 5 no waypoint in the area, 7 too many waypoints (-1 bad input is answered in Java).
 * insertNewPoints adds a vertex to the last area and computes again with the same settings;
 * clearData forgets the area.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define MAXV 256
#define MAXPOINTS 20000
#define HFOV_DEG 70.0
#define ASPECT 0.75 /* 4:3 picture, the short side along the flight line */
#define MIN_SPACING 1.0
#define M_PER_DEG_LAT 110540.0
#define M_PER_DEG_LON 111320.0

static double area_lat[MAXV], area_lon[MAXV];
static int area_n;
static int last_height, last_sidelap, last_overlap, last_start, last_angle, last_3d;

typedef struct { double *v; int n, cap; } buf;

static void push(buf *b, double lat, double lon) {
    if (b->n + 2 > b->cap) { b->cap = b->cap ? b->cap * 2 : 64; b->v = realloc(b->v, b->cap * sizeof(double)); }
    b->v[b->n++] = lat;
    b->v[b->n++] = lon;
}

/* one sweep at angle deg; appends its line ends to lines and its waypoints to way */
static int sweep(double angle_deg, double side, double fwd, buf *lines, buf *way) {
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
    double count = floor((ymax - ymin) / side) + 1;
    if (count > MAXPOINTS) return 7;
    int nlines = (int) count, drawn = 0;
    double offset = ((ymax - ymin) - (nlines - 1) * side) / 2.0;
    for (int k = 0; k < nlines; k++) {
        int line = (last_start & 2) ? nlines - 1 - k : k;
        double yy = ymin + offset + line * side;
        double lo = 1e18, hi = -1e18;
        for (int i = 0, j = area_n - 1; i < area_n; j = i++) {
            if ((y[i] > yy) != (y[j] > yy)) {
                double xx = x[i] + (yy - y[i]) / (y[j] - y[i]) * (x[j] - x[i]);
                if (xx < lo) lo = xx;
                if (xx > hi) hi = xx;
            } else if (y[i] == yy) {
                if (x[i] < lo) lo = x[i];
                if (x[i] > hi) hi = x[i];
            }
        }
        if (lo > hi) continue;
        int reverse = (drawn & 1) ^ (last_start & 1);
        double from = reverse ? hi : lo, to = reverse ? lo : hi;
        int steps = (int) ceil((hi - lo) / fwd);
        if (way->n / 2 + steps + 1 > MAXPOINTS) return 7;
        double end_lat[2], end_lon[2];
        for (int e = 0; e < 2; e++) {
            double t = e ? to : from;
            end_lat[e] = lat0 + (t * sa + yy * ca) / ky;
            end_lon[e] = lon0 + (t * ca - yy * sa) / kx;
            push(lines, end_lat[e], end_lon[e]);
        }
        push(way, end_lat[0], end_lon[0]);
        for (int s = 1; s < steps; s++) {
            double t = from + (to - from) * s / steps;
            push(way, lat0 + (t * sa + yy * ca) / ky, lon0 + (t * ca - yy * sa) / kx);
        }
        if (steps > 0) push(way, end_lat[1], end_lon[1]);
        drawn++;
    }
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
    double tan_h = tan(HFOV_DEG / 2 * M_PI / 180.0);
    double side = 2.0 * last_height * tan_h * (1.0 - last_sidelap / 100.0);
    double fwd = 2.0 * last_height * tan_h * ASPECT * (1.0 - last_overlap / 100.0);
    int state = 0;
    if (area_n == 0) state = 1;
    else if (area_n < 3) state = 2;
    else if (!(fwd >= MIN_SPACING)) state = 3;
    else if (!(side >= MIN_SPACING)) state = 4;
    buf lines = {0}, way = {0};
    if (state == 0) state = sweep(last_angle, side, fwd, &lines, &way);
    if (state == 0 && last_3d) state = sweep(last_angle + 90, side, fwd, &lines, &way);
    if (state == 0 && way.n == 0) state = 5;
    if (state != 0) {
        (*env)->CallVoidMethod(env, cb, m, state, NULL, NULL, NULL);
    } else {
        double area[2 * MAXV];
        for (int i = 0; i < area_n; i++) { area[2 * i] = area_lat[i]; area[2 * i + 1] = area_lon[i]; }
        (*env)->CallVoidMethod(env, cb, m, 0, to_java(env, area, 2 * area_n),
                to_java(env, lines.v, lines.n), to_java(env, way.v, way.n));
    }
    free(lines.v);
    free(way.v);
}

static int read_point(JNIEnv *env, jobject p, double *lat, double *lon) {
    if (p == NULL) return 0;
    jclass cls = (*env)->GetObjectClass(env, p);
    *lat = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "lat", "D"));
    *lon = (*env)->GetDoubleField(env, p, (*env)->GetFieldID(env, cls, "lon", "D"));
    return 1;
}

static void create(JNIEnv *env, jobjectArray points, jint height, jint sidelap, jint overlap, jbyte start,
        jint angle, int is3d, jobject cb) {
    jsize n = (*env)->GetArrayLength(env, points);
    area_n = 0;
    for (jsize i = 0; i < n && area_n < MAXV; i++) {
        if (read_point(env, (*env)->GetObjectArrayElement(env, points, i), &area_lat[area_n], &area_lon[area_n]))
            area_n++;
    }
    last_height = height;
    last_sidelap = sidelap;
    last_overlap = overlap;
    last_start = start;
    last_angle = angle;
    last_3d = is3d;
    compute_and_answer(env, cb);
}

/* (points, height, camera, side overlap, forward overlap, start direction, angle, style, cb) */
JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_createMapPoints2D(JNIEnv *env, jobject self,
        jobjectArray points, jint height, jbyte camera, jint sidelap, jint overlap, jbyte start, jint angle,
        jint style, jobject cb) {
    create(env, points, height, sidelap, overlap, start, angle, 0, cb);
}

JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_createMapPoints3D(JNIEnv *env, jobject self,
        jobjectArray points, jint height, jbyte camera, jint sidelap, jint overlap, jbyte start, jint angle,
        jint style, jobject cb) {
    create(env, points, height, sidelap, overlap, start, angle, 1, cb);
}

JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_insertNewPoints(JNIEnv *env, jobject self,
        jobject point, jobject cb) {
    if (area_n < MAXV && read_point(env, point, &area_lat[area_n], &area_lon[area_n])) area_n++;
    compute_and_answer(env, cb);
}

JNIEXPORT void JNICALL Java_com_evralix_library_AutoMapCteater_clearData(JNIEnv *env, jobject self) {
    area_n = 0;
}
