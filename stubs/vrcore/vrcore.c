/*
 * STAND-IN for the native runtime library vrcore, which ships with the headset's engine runtime.
 * It implements every native method of SensorAPI, NotificationReceiver and ProximityReceiver: it
 * keeps what it is given (sensor type, sensor-box status, the last IMU sample and a count, the
 * heading, the acc and gyro calibration and cross matrices, calibration progress, the data-log
 * flag) and prints one line for each notification, call, call dismissal and proximity change.
 * com.mi.dlabs.vr.stubs.VrCore reads that state back as JSON. No sensor fusion is done.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int sensorType = -1, initialized, externalSensor, dataLog, resetCount;
static int calibrating, calibrationProgress;
static long sampleCount;
static float sample[6];
static int keyCode, timestamp;
static double heading;
static float accOffset[3], gyroOffset[3], accMatrix[9], gyroMatrix[9];
static int proximity = -1, proximityCount;
static char callNumber[128], callName[128], title[256], text[256];
static int callAvatarWidth = -1, callCount, dismissCount, iconWidth = -1, notificationCount;
static long long notificationWhen;

#define SENSOR(name) Java_com_mi_dlabs_vr_sdk_SensorAPI_##name
#define NOTIFY(name) Java_com_mi_dlabs_vr_sdk_NotificationReceiver_##name

static void copyString(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

static int bitmapWidth(JNIEnv *env, jobject bitmap) {
    if (bitmap == NULL) {
        return -1;
    }
    jmethodID getWidth = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "getWidth", "()I");
    return (*env)->CallIntMethod(env, bitmap, getWidth);
}

static void copyFloats(JNIEnv *env, jfloatArray array, float *out, int count) {
    if (array != NULL && (*env)->GetArrayLength(env, array) >= count) {
        (*env)->GetFloatArrayRegion(env, array, 0, count, out);
    }
}

JNIEXPORT void JNICALL SENSOR(nativeInitSensor)(JNIEnv *env, jclass c, jint type) {
    pthread_mutex_lock(&lock);
    sensorType = type;
    initialized = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL SENSOR(nativeUninitSensor)(JNIEnv *env, jclass c) {
    initialized = 0;
}

JNIEXPORT void JNICALL SENSOR(nativeResetSensor)(JNIEnv *env, jclass c) {
    resetCount++;
}

JNIEXPORT void JNICALL SENSOR(nativeUpdateSensorData)(JNIEnv *env, jclass c, jfloat ax, jfloat ay, jfloat az,
        jfloat gx, jfloat gy, jfloat gz, jbyte key, jint time) {
    pthread_mutex_lock(&lock);
    sample[0] = ax; sample[1] = ay; sample[2] = az;
    sample[3] = gx; sample[4] = gy; sample[5] = gz;
    keyCode = key;
    timestamp = time;
    sampleCount++;
    if (calibrating && calibrationProgress < 100) {
        calibrationProgress++;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL SENSOR(nativesetHeadingdegree)(JNIEnv *env, jclass c, jdouble degree) {
    heading = degree;
}

JNIEXPORT jdouble JNICALL SENSOR(nativegetHeadingdegree)(JNIEnv *env, jclass c) {
    return heading;
}

JNIEXPORT void JNICALL SENSOR(nativesetDataLogStatus)(JNIEnv *env, jclass c, jboolean on) {
    dataLog = on;
}

JNIEXPORT void JNICALL SENSOR(nativeBeginCalibration)(JNIEnv *env, jclass c) {
    calibrating = 1;
    calibrationProgress = 0;
}

JNIEXPORT void JNICALL SENSOR(nativeEndCalibration)(JNIEnv *env, jclass c) {
    calibrating = 0;
    calibrationProgress = 100;
}

JNIEXPORT jint JNICALL SENSOR(nativeGetCalibrationProgress)(JNIEnv *env, jclass c) {
    return calibrationProgress;
}

JNIEXPORT jfloatArray JNICALL SENSOR(nativeGetCalibrationValueofGyro)(JNIEnv *env, jclass c) {
    jfloatArray result = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, result, 0, 3, gyroOffset);
    return result;
}

JNIEXPORT void JNICALL SENSOR(nativeSetCalibrationValueofAcc)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {
    accOffset[0] = x; accOffset[1] = y; accOffset[2] = z;
}

JNIEXPORT void JNICALL SENSOR(nativeSetCalibrationValueofGyro)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {
    gyroOffset[0] = x; gyroOffset[1] = y; gyroOffset[2] = z;
}

JNIEXPORT void JNICALL SENSOR(nativeSetCrossMatrixOfAcc)(JNIEnv *env, jclass c, jfloatArray m) {
    copyFloats(env, m, accMatrix, 9);
}

JNIEXPORT void JNICALL SENSOR(nativeSetCrossMatrixOfGyro)(JNIEnv *env, jclass c, jfloatArray m) {
    copyFloats(env, m, gyroMatrix, 9);
}

JNIEXPORT void JNICALL SENSOR(nativeSetExternalSensorStatus)(JNIEnv *env, jclass c, jboolean status) {
    externalSensor = status;
}

JNIEXPORT void JNICALL Java_com_mi_dlabs_vr_sdk_ProximityReceiver_nativeProximitySensor(JNIEnv *env, jclass c, jint status) {
    proximity = status;
    proximityCount++;
    printf("vrcore: proximity %s\n", status ? "on head" : "off head");
    fflush(stdout);
}

JNIEXPORT void JNICALL NOTIFY(nativeNewPhoneCall)(JNIEnv *env, jclass c, jstring number, jstring name, jobject avatar) {
    copyString(env, number, callNumber, sizeof callNumber);
    copyString(env, name, callName, sizeof callName);
    callAvatarWidth = bitmapWidth(env, avatar);
    callCount++;
    printf("vrcore: phone call from %s (%s)\n", callName, callNumber);
    fflush(stdout);
}

JNIEXPORT void JNICALL NOTIFY(nativePhoneCallDismissed)(JNIEnv *env, jclass c) {
    dismissCount++;
    printf("vrcore: phone call dismissed\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL NOTIFY(nativeShowNotification)(JNIEnv *env, jclass c, jstring t, jstring msg, jobject icon, jlong when) {
    copyString(env, t, title, sizeof title);
    copyString(env, msg, text, sizeof text);
    iconWidth = bitmapWidth(env, icon);
    notificationWhen = when;
    notificationCount++;
    printf("vrcore: notification \"%s\": %s\n", title, text);
    fflush(stdout);
}

static int putFloats(char *out, int size, const char *name, const float *values, int count) {
    int n = snprintf(out, size, "\"%s\":[", name);
    for (int i = 0; i < count; i++) {
        n += snprintf(out + n, size - n, "%s%.9g", i ? "," : "", values[i]);
    }
    return n + snprintf(out + n, size - n, "],");
}

/* Strings are put as they are: the values shown here hold no quotes or backslashes. */
JNIEXPORT jstring JNICALL Java_com_mi_dlabs_vr_stubs_VrCore_nativeState(JNIEnv *env, jclass c) {
    char out[4096];
    int n = 0, size = sizeof out;
    pthread_mutex_lock(&lock);
    n += snprintf(out + n, size - n, "{\"sensorType\":%d,\"initialized\":%d,\"externalSensor\":%d,"
            "\"dataLog\":%d,\"resetCount\":%d,\"calibrationProgress\":%d,\"sampleCount\":%ld,"
            "\"keyCode\":%d,\"timestamp\":%d,\"proximity\":%d,\"proximityCount\":%d,",
            sensorType, initialized, externalSensor, dataLog, resetCount, calibrationProgress, sampleCount,
            keyCode, timestamp, proximity, proximityCount);
    n += putFloats(out + n, size - n, "sample", sample, 6);
    n += putFloats(out + n, size - n, "accOffset", accOffset, 3);
    n += putFloats(out + n, size - n, "accMatrix", accMatrix, 9);
    n += putFloats(out + n, size - n, "gyroMatrix", gyroMatrix, 9);
    snprintf(out + n, size - n, "\"callNumber\":\"%s\",\"callName\":\"%s\",\"callAvatarWidth\":%d,\"callCount\":%d,"
            "\"dismissCount\":%d,\"title\":\"%s\",\"text\":\"%s\",\"iconWidth\":%d,\"notificationWhen\":%lld,"
            "\"notificationCount\":%d}",
            callNumber, callName, callAvatarWidth, callCount, dismissCount, title, text, iconWidth,
            notificationWhen, notificationCount);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, out);
}
