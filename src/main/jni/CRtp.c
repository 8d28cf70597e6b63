/*
 * libCRtp: the electronic-fence check of com.evralix.library.DroneWallUtil.
 *
 * wallIsOk(srcLatlon, tagLatlon) takes the latitudes and the longitudes (degrees * 1e7) that
 * LatLng2ArrayDataUtil builds: element 0 is the position the fence must hold (the drone, or the
 * phone when the drone's position is unknown), elements 1..n are the fence's vertices in the order
 * the user drew them. The map fragments accept the fence only on 0; the other codes say why not:
 *   0  the fence is a simple polygon of at least 3 vertices and the position lies inside it
 *   1  fewer than 3 vertices, or the two arrays differ in length
 *   2  two edges of the fence cross each other
 *   3  the position lies outside the fence
 */
#include <jni.h>

typedef struct { double x, y; } pt;

static double cross(pt o, pt a, pt b) {
    return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
}

static int segments_cross(pt a, pt b, pt c, pt d) {
    double d1 = cross(c, d, a), d2 = cross(c, d, b), d3 = cross(a, b, c), d4 = cross(a, b, d);
    return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
}

static int inside(pt p, const pt *v, int n) {
    int in = 0;
    for (int i = 0, j = n - 1; i < n; j = i++) {
        if ((v[i].y > p.y) != (v[j].y > p.y) &&
            p.x < (v[j].x - v[i].x) * (p.y - v[i].y) / (v[j].y - v[i].y) + v[i].x)
            in = !in;
    }
    return in;
}

JNIEXPORT jbyte JNICALL Java_com_evralix_library_DroneWallUtil_wallIsOk(JNIEnv *env, jobject self,
        jintArray srcLatlon, jintArray tagLatlon) {
    if (srcLatlon == NULL || tagLatlon == NULL) return 1;
    jsize len = (*env)->GetArrayLength(env, srcLatlon);
    if (len != (*env)->GetArrayLength(env, tagLatlon) || len < 4 || len > 1024) return 1;
    jint lat[1024], lon[1024];
    (*env)->GetIntArrayRegion(env, srcLatlon, 0, len, lat);
    (*env)->GetIntArrayRegion(env, tagLatlon, 0, len, lon);
    pt v[1024];
    int n = len - 1;
    pt p = { lon[0] / 1e7, lat[0] / 1e7 };
    for (int i = 0; i < n; i++) { v[i].x = lon[i + 1] / 1e7; v[i].y = lat[i + 1] / 1e7; }
    for (int i = 0; i < n; i++) {
        for (int j = i + 1; j < n; j++) {
            if (j == i + 1 || (i == 0 && j == n - 1)) continue; /* neighbouring edges share a vertex */
            if (segments_cross(v[i], v[(i + 1) % n], v[j], v[(j + 1) % n])) return 2;
        }
    }
    return inside(p, v, n) ? 0 : 3;
}
