/*
 * Stand-in for libzjtl, the game engine's native side: not the engine. It keeps one TCP
 * connection to the game server and speaks a line protocol: a command goes out as
 * "cmd TAB method TAB json" and each line that comes back is handed to
 * GameMainActivity.reciveJsonCommand(json, method, cmd). It has no renderer, so a battle ends as
 * soon as it starts. The settings that the game hands it are kept and written to the log
 * (tag "libzjtl").
 */
#include <errno.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int fd = -1;
static char host[256];
static int port;
static char buf[1 << 16];
static size_t len;
static int uid, music, speed;

static void logInfo(JNIEnv *env, const char *fmt, int value) {
	char text[128];
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	snprintf(text, sizeof text, fmt, value);
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libzjtl"), (*env)->NewStringUTF(env, text));
}

static void callGame(JNIEnv *env, const char *name) {
	jclass game = (*env)->FindClass(env, "com/fenrenor/zjtl/GameMainActivity");
	(*env)->CallStaticVoidMethod(env, game, (*env)->GetStaticMethodID(env, game, name, "()V"));
}

static void closeSocket(void) {
	if (fd >= 0)
		close(fd);
	fd = -1;
	len = 0;
}

static void connectServer(JNIEnv *env) {
	struct addrinfo hints = {0}, *res;
	char service[16];
	closeSocket();
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", port);
	if (getaddrinfo(host, service, &hints, &res) == 0) {
		fd = socket(res->ai_family, SOCK_STREAM, 0);
		if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0)
			closeSocket();
		freeaddrinfo(res);
	}
	callGame(env, fd >= 0 ? "socketConnected" : "socketDisconnect");
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_socketConnect(JNIEnv *env, jclass c, jstring ip, jint p) {
	const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
	pthread_mutex_lock(&lock);
	snprintf(host, sizeof host, "%s", s);
	port = p;
	connectServer(env);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, ip, s);
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_socketReconnect(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	connectServer(env);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_socketClose(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	closeSocket();
	pthread_mutex_unlock(&lock);
	logInfo(env, "socketClose", 0);
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_socketCloseAndExit(JNIEnv *env, jclass c) {
	Java_com_fenrenor_zjtl_JniLib_socketClose(env, c);
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_exitgame(JNIEnv *env, jclass c) {
	Java_com_fenrenor_zjtl_JniLib_socketClose(env, c);
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_sendCommand(JNIEnv *env, jclass c, jint cmd, jstring json, jstring method) {
	const char *j = (*env)->GetStringUTFChars(env, json, NULL);
	const char *m = (*env)->GetStringUTFChars(env, method, NULL);
	size_t n = strlen(j) + strlen(m) + 32, sent = 0;
	char *line = malloc(n);
	n = snprintf(line, n, "%d\t%s\t%s\n", cmd, m, j);
	pthread_mutex_lock(&lock);
	while (fd >= 0 && sent < n) {
		ssize_t w = send(fd, line + sent, n - sent, MSG_NOSIGNAL);
		if (w <= 0)
			break;
		sent += w;
	}
	pthread_mutex_unlock(&lock);
	free(line);
	(*env)->ReleaseStringUTFChars(env, json, j);
	(*env)->ReleaseStringUTFChars(env, method, m);
}

/* Hands on each whole line that has arrived; returns how many. */
JNIEXPORT jint JNICALL Java_com_fenrenor_zjtl_JniLib_recvCommand(JNIEnv *env, jclass c) {
	jclass game = (*env)->FindClass(env, "com/fenrenor/zjtl/GameMainActivity");
	jmethodID reciveJson = (*env)->GetStaticMethodID(env, game, "reciveJsonCommand", "(Ljava/lang/String;Ljava/lang/String;I)V");
	int count = 0;
	char *start, *end;
	pthread_mutex_lock(&lock);
	if (fd >= 0) {
		ssize_t r = recv(fd, buf + len, sizeof buf - 1 - len, MSG_DONTWAIT);
		if (r == 0 || (r < 0 && errno != EAGAIN && errno != EWOULDBLOCK)) { /* closed or reset */
			closeSocket();
			callGame(env, "socketDisconnect");
		} else if (r > 0) {
			len += r;
		}
	}
	buf[len] = 0;
	start = buf;
	while ((end = strchr(start, '\n')) != NULL) {
		char *method = strchr(start, '\t'), *json = method ? strchr(method + 1, '\t') : NULL;
		*end = 0;
		if (json != NULL && json < end) {
			*method++ = 0;
			*json++ = 0;
			(*env)->CallStaticVoidMethod(env, game, reciveJson, (*env)->NewStringUTF(env, json),
					(*env)->NewStringUTF(env, method), atoi(start));
			count++;
		}
		start = end + 1;
	}
	len -= start - buf;
	memmove(buf, start, len);
	pthread_mutex_unlock(&lock);
	return count;
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_startBattle(JNIEnv *env, jclass c, jint cmd, jstring json, jstring method) {
	logInfo(env, "startBattle %d", cmd);
	callGame(env, "battleOver");
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_setUid(JNIEnv *env, jclass c, jint value) {
	uid = value;
	logInfo(env, "setUid %d", uid);
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_setMusic(JNIEnv *env, jclass c, jint value) {
	music = value;
	logInfo(env, "setMusic %d", music);
}

JNIEXPORT void JNICALL Java_com_fenrenor_zjtl_JniLib_setBattleSpeed(JNIEnv *env, jclass c, jint value) {
	speed = value;
	logInfo(env, "setBattleSpeed %d", speed);
}
