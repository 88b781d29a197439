/*
 * Stand-in for the maker's native "openal" library (the recorder), built by gcc from the build
 * into libopenal.so. Only the natives that com.valtelor.device.Wifi calls are here.
 *
 * StartRec opens an MJPEG AVI file, InsertData appends one JPEG frame (capture thread), and Stop
 * writes the index and the final sizes (UI thread). There is no microphone here, so the file
 * has no audio track; SetAudioParam only keeps its values.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int width = 640, height = 480, rate = 25;
static int channels = 1, sample_rate = 8000, sample_bits = 16;
static FILE *avi = NULL;
static long movi_start;			/* offset of the "movi" fourcc */
static unsigned int *index_offset = NULL, *index_size = NULL;
static unsigned int frames = 0, frame_room = 0, max_frame = 0;

static void put32(unsigned int v)
{
	unsigned char b[4] = { v, v >> 8, v >> 16, v >> 24 };
	fwrite(b, 1, 4, avi);
}

static void put16(unsigned int v)
{
	unsigned char b[2] = { v, v >> 8 };
	fwrite(b, 1, 2, avi);
}

static void fourcc(const char *s)
{
	fwrite(s, 1, 4, avi);
}

static void put32_at(long at, unsigned int v)
{
	fseek(avi, at, SEEK_SET);
	put32(v);
}

JNIEXPORT void JNICALL Java_com_valtelor_device_Wifi_SetVideoParam(JNIEnv *env, jobject self,
		jint w, jint h, jint fps)
{
	width = w;
	height = h;
	rate = fps > 0 ? fps : 25;
}

JNIEXPORT void JNICALL Java_com_valtelor_device_Wifi_SetAudioParam(JNIEnv *env, jobject self,
		jint ch, jint sr, jint bits)
{
	channels = ch;
	sample_rate = sr;
	sample_bits = bits;
}

/* Header layout: RIFF(4) size(4) AVI(4) LIST(4) size(4) hdrl(4) avih(4) 56 ... */
#define AVIH_FRAMES 48		/* avih dwTotalFrames */
#define AVIH_BUFFER 60		/* avih dwSuggestedBufferSize */
#define STRH_LENGTH 140		/* strh dwLength */
#define STRH_BUFFER 144		/* strh dwSuggestedBufferSize */

JNIEXPORT void JNICALL Java_com_valtelor_device_Wifi_StartRec(JNIEnv *env, jobject self,
		jstring filename)
{
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);

	pthread_mutex_lock(&lock);
	if (avi != NULL)
		fclose(avi);
	avi = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, filename, name);
	frames = 0;
	max_frame = 0;
	if (avi != NULL) {
		fourcc("RIFF"); put32(0); fourcc("AVI ");
		fourcc("LIST"); put32(4 + 8 + 56 + 12 + 8 + 56 + 8 + 40); fourcc("hdrl");
		fourcc("avih"); put32(56);
		put32(1000000 / rate); put32(0); put32(0); put32(0x10);	/* AVIF_HASINDEX */
		put32(0); put32(0); put32(1); put32(0);
		put32(width); put32(height); put32(0); put32(0); put32(0); put32(0);
		fourcc("LIST"); put32(4 + 8 + 56 + 8 + 40); fourcc("strl");
		fourcc("strh"); put32(56);
		fourcc("vids"); fourcc("MJPG"); put32(0); put16(0); put16(0);
		put32(0); put32(1); put32(rate); put32(0); put32(0); put32(0);
		put32(0xFFFFFFFF); put32(0);
		put16(0); put16(0); put16(width); put16(height);
		fourcc("strf"); put32(40);
		put32(40); put32(width); put32(height); put16(1); put16(24);
		fourcc("MJPG"); put32(width * height * 3); put32(0); put32(0); put32(0); put32(0);
		fourcc("LIST"); put32(0);
		movi_start = ftell(avi);
		fourcc("movi");
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valtelor_device_Wifi_InsertData(JNIEnv *env, jobject self,
		jbyteArray image, jint length)
{
	jbyte *data;

	pthread_mutex_lock(&lock);
	if (avi != NULL && length > 0) {
		if (frames == frame_room) {
			frame_room = frame_room ? frame_room * 2 : 256;
			index_offset = realloc(index_offset, frame_room * sizeof(unsigned int));
			index_size = realloc(index_size, frame_room * sizeof(unsigned int));
		}
		index_offset[frames] = (unsigned int) (ftell(avi) - movi_start);
		index_size[frames] = (unsigned int) length;
		frames++;
		if ((unsigned int) length > max_frame)
			max_frame = length;
		data = (*env)->GetByteArrayElements(env, image, NULL);
		fourcc("00dc");
		put32(length);
		fwrite(data, 1, length, avi);
		if (length & 1)
			fputc(0, avi);
		(*env)->ReleaseByteArrayElements(env, image, data, JNI_ABORT);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_valtelor_device_Wifi_Stop(JNIEnv *env, jobject self)
{
	long movi_end, end;
	unsigned int i;

	pthread_mutex_lock(&lock);
	if (avi != NULL) {
		movi_end = ftell(avi);
		fourcc("idx1");
		put32(frames * 16);
		for (i = 0; i < frames; i++) {
			fourcc("00dc");
			put32(0x10);	/* AVIIF_KEYFRAME */
			put32(index_offset[i]);
			put32(index_size[i]);
		}
		end = ftell(avi);
		put32_at(4, (unsigned int) (end - 8));
		put32_at(movi_start - 4, (unsigned int) (movi_end - movi_start));
		put32_at(AVIH_FRAMES, frames);
		put32_at(AVIH_BUFFER, max_frame + 8);
		put32_at(STRH_LENGTH, frames);
		put32_at(STRH_BUFFER, max_frame + 8);
		fclose(avi);
		avi = NULL;
	}
	pthread_mutex_unlock(&lock);
}
