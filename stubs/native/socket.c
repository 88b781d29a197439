/*
 * Stand-in for the maker's native "socket" library (the camera's picture stream), built by gcc
 * from the build into libsocket.so. Only the natives that com.valtelor.device.Wifi calls are here.
 *
 * The camera (or stubs/camera) sends each JPEG frame as one UDP datagram to STREAM_PORT on the
 * phone. HttpStart opens that port, GetImage returns the next frame or, after a short wait, an
 * empty array, and HttpStop closes the port.
 */
#include <jni.h>
#include <netinet/in.h>
#include <pthread.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define STREAM_PORT 46891
#define MAX_FRAME 65536

static int stream_fd = -1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char frame[MAX_FRAME];

static void close_stream(void)
{
	if (stream_fd >= 0) {
		shutdown(stream_fd, SHUT_RDWR);
		close(stream_fd);
		stream_fd = -1;
	}
}

JNIEXPORT void JNICALL Java_com_valtelor_device_Wifi_HttpStart(JNIEnv *env, jobject self)
{
	struct sockaddr_in addr;
	struct timeval wait = { 0, 100000 };
	int one = 1;

	pthread_mutex_lock(&lock);
	/* A start without a stop before it reopens the port. */
	close_stream();
	stream_fd = socket(AF_INET, SOCK_DGRAM, 0);
	setsockopt(stream_fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	setsockopt(stream_fd, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof(wait));
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_ANY);
	addr.sin_port = htons(STREAM_PORT);
	if (bind(stream_fd, (struct sockaddr *) &addr, sizeof(addr)) != 0)
		close_stream();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valtelor_device_Wifi_HttpStop(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	close_stream();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jbyteArray JNICALL Java_com_valtelor_device_Wifi_GetImage(JNIEnv *env, jobject self)
{
	ssize_t n = -1;
	int fd = stream_fd;
	jbyteArray out;

	if (fd >= 0)
		n = recv(fd, frame, sizeof(frame), 0);
	else
		usleep(100000);
	if (n < 0)
		n = 0;
	out = (*env)->NewByteArray(env, (jsize) n);
	if (n > 0)
		(*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (const jbyte *) frame);
	return out;
}
