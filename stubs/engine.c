/*
 * Plain stand-in for the native media engine (libmv3_playerbase.so and the modules it loads),
 * which can't be had here. It implements the native methods of ArcMediaPlayer,
 * ArcSeamlessPlayer, CameraPlayer and VideoThumbnailUtils: it reads MP4 container headers, runs
 * a playback clock, keeps the settings it is given and calls the app's audio sink and the
 * display context as the engine would. It decodes nothing and draws nothing: captured frames
 * are one grey level and PCM data is silence.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define VERSION_TEXT "media engine stand-in 1.0 (reads MP4 headers, decodes nothing)"
#define FOURCC(a, b, c, d) ((uint32_t)(a) << 24 | (uint32_t)(b) << 16 | (uint32_t)(c) << 8 | (uint32_t)(d))
#define MAX_TRACKS 16

enum { MEDIA_PREPARED = 1, MEDIA_PLAYBACK_COMPLETE = 2, MEDIA_BUFFERING_UPDATE = 3,
	MEDIA_SEEK_COMPLETE = 4, MEDIA_SET_VIDEO_SIZE = 5, MEDIA_ERROR = 100, MEDIA_INFO = 200 };
enum { MEDIA_ERROR_UNKNOWN = 1, MEDIA_ERROR_MALFORMED = -1007, MEDIA_INFO_VIDEO_RENDERING_START = 3 };
enum { AUTO_BANDWIDTH_CONFIG = 83886199 };
enum { METADATA_KEY_FILE_SIZE = 1002 };
enum { FORMAT_ARGB_8888 = 1, FORMAT_RGB_565 = 4 };

/* ---------------------------------------------------------------- MP4 headers */

typedef struct {
	uint32_t handler;	/* hdlr: 'vide', 'soun', ... */
	uint32_t fourcc;	/* first stsd entry */
	int width, height;	/* tkhd, 16.16 fixed point */
	int channels;		/* sound sample entry */
	uint32_t timescale;	/* mdhd */
	uint64_t duration;	/* mdhd, in timescale units */
	uint32_t samples;	/* stsz */
	uint64_t bytes;		/* stsz, all samples */
} Track;

typedef struct {
	uint32_t brand;		/* ftyp major brand */
	uint32_t timescale;	/* mvhd */
	uint64_t duration;	/* mvhd */
	int64_t size;		/* bytes of the file from its start offset */
	int ntracks;
	Track tracks[MAX_TRACKS];
} Media;

static uint32_t be32(const uint8_t *b)
{
	return (uint32_t)b[0] << 24 | (uint32_t)b[1] << 16 | (uint32_t)b[2] << 8 | b[3];
}

static uint64_t be64(const uint8_t *b)
{
	return (uint64_t)be32(b) << 32 | be32(b + 4);
}

static int read_at(int fd, int64_t pos, void *buf, size_t n)
{
	return pread(fd, buf, n, pos) == (ssize_t)n ? 0 : -1;
}

/* mvhd and mdhd share their layout up to the duration: version 1 has 64-bit times. */
static void read_times(int fd, int64_t pos, uint32_t *timescale, uint64_t *duration)
{
	uint8_t b[32];
	if (read_at(fd, pos, b, 32) != 0)
		return;
	if (b[0] == 1) {
		*timescale = be32(b + 20);
		*duration = be64(b + 24);
	} else {
		*timescale = be32(b + 12);
		*duration = be32(b + 16);
	}
}

static void read_sizes(int fd, int64_t pos, Track *t)
{
	uint8_t b[12], chunk[4096];
	uint32_t i, n;
	if (read_at(fd, pos, b, 12) != 0)
		return;
	t->samples = be32(b + 8);
	if (be32(b + 4) != 0) {
		t->bytes = (uint64_t)be32(b + 4) * t->samples;
		return;
	}
	t->bytes = 0;
	for (i = 0; i < t->samples; i += n) {
		uint32_t k;
		n = t->samples - i < 1024 ? t->samples - i : 1024;
		if (read_at(fd, pos + 12 + (int64_t)i * 4, chunk, n * 4) != 0)
			return;
		for (k = 0; k < n; k++)
			t->bytes += be32(chunk + k * 4);
	}
}

static void parse_boxes(int fd, int64_t pos, int64_t end, Media *m, Track *t)
{
	uint8_t h[16], b[96];
	while (pos + 8 <= end) {
		uint64_t size;
		uint32_t type;
		int hdr = 8;
		if (read_at(fd, pos, h, 8) != 0)
			return;
		size = be32(h);
		type = be32(h + 4);
		if (size == 1) {
			if (read_at(fd, pos + 8, h + 8, 8) != 0)
				return;
			size = be64(h + 8);
			hdr = 16;
		} else if (size == 0) {
			size = end - pos;
		}
		if (size < (uint64_t)hdr || size > (uint64_t)(end - pos))
			return;
		int64_t body = pos + hdr, stop = pos + size;
		switch (type) {
		case FOURCC('f', 't', 'y', 'p'):
			if (read_at(fd, body, b, 4) == 0)
				m->brand = be32(b);
			break;
		case FOURCC('m', 'o', 'o', 'v'):
		case FOURCC('m', 'd', 'i', 'a'):
		case FOURCC('m', 'i', 'n', 'f'):
		case FOURCC('s', 't', 'b', 'l'):
			parse_boxes(fd, body, stop, m, t);
			break;
		case FOURCC('t', 'r', 'a', 'k'):
			if (m->ntracks < MAX_TRACKS)
				parse_boxes(fd, body, stop, m, &m->tracks[m->ntracks++]);
			break;
		case FOURCC('m', 'v', 'h', 'd'):
			read_times(fd, body, &m->timescale, &m->duration);
			break;
		case FOURCC('t', 'k', 'h', 'd'):
			if (t && read_at(fd, body, b, 96) == 0) {
				int at = b[0] == 1 ? 88 : 76;
				t->width = be32(b + at) >> 16;
				t->height = be32(b + at + 4) >> 16;
			}
			break;
		case FOURCC('m', 'd', 'h', 'd'):
			if (t)
				read_times(fd, body, &t->timescale, &t->duration);
			break;
		case FOURCC('h', 'd', 'l', 'r'):
			if (t && read_at(fd, body, b, 12) == 0)
				t->handler = be32(b + 8);
			break;
		case FOURCC('s', 't', 's', 'd'):
			if (t && read_at(fd, body, b, 34) == 0) {
				t->fourcc = be32(b + 12);
				t->channels = b[32] << 8 | b[33];
			}
			break;
		case FOURCC('s', 't', 's', 'z'):
			if (t)
				read_sizes(fd, body, t);
			break;
		}
		pos = stop;
	}
}

/* Reads the headers of the container that starts at offset; 0 when it is an MP4 file. */
static int media_read(Media *m, int fd, int64_t offset, int64_t length)
{
	struct stat st;
	uint8_t h[8];
	memset(m, 0, sizeof(*m));
	if (fstat(fd, &st) != 0 || offset < 0 || offset >= st.st_size)
		return -1;
	m->size = st.st_size - offset < length ? st.st_size - offset : length;
	if (read_at(fd, offset, h, 8) != 0 || be32(h + 4) != FOURCC('f', 't', 'y', 'p'))
		return -1;
	parse_boxes(fd, offset, offset + m->size, m, NULL);
	return m->timescale != 0 && m->ntracks > 0 ? 0 : -1;
}

static int media_duration_ms(const Media *m)
{
	return m->timescale ? (int)(m->duration * 1000 / m->timescale) : 0;
}

static int track_duration_ms(const Track *t)
{
	return t && t->timescale ? (int)(t->duration * 1000 / t->timescale) : 0;
}

static int media_bitrate(const Media *m)
{
	int ms = media_duration_ms(m);
	return ms > 0 ? (int)(m->size * 8000 / ms) : 0;
}

static const Track *media_track(const Media *m, uint32_t handler, int index)
{
	int i;
	for (i = 0; i < m->ntracks; i++)
		if (m->tracks[i].handler == handler && index-- == 0)
			return &m->tracks[i];
	return NULL;
}

static int media_track_count(const Media *m, uint32_t handler)
{
	int n = 0;
	while (media_track(m, handler, n))
		n++;
	return n;
}

/* ---------------------------------------------------------------- sources and settings */

typedef struct {
	char *path;		/* a path or a Uri's text; NULL for a descriptor */
	int fd;			/* the engine's own duplicate of the app's descriptor, or -1 */
	int64_t offset, length;
} Source;

static int source_read(const Source *src, Media *m)
{
	int rc, fd = src->fd;
	if (src->path) {
		fd = open(src->path, O_RDONLY);
		if (fd < 0)
			return -1;
		rc = media_read(m, fd, 0, INT64_MAX);
		close(fd);
		return rc;
	}
	return fd < 0 ? -1 : media_read(m, fd, src->offset, src->length);
}

static void source_clear(Source *src)
{
	free(src->path);
	if (src->fd >= 0)
		close(src->fd);
	src->path = NULL;
	src->fd = -1;
}

static int source_copy(Source *dst, const Source *src)
{
	Source copy = *src;
	copy.path = src->path ? strdup(src->path) : NULL;
	copy.fd = src->fd >= 0 ? dup(src->fd) : -1;
	if (src->fd >= 0 && copy.fd < 0)
		return -1;
	source_clear(dst);
	*dst = copy;
	return 0;
}

typedef struct {
	jint id;
	jint count;
	jint *values;
} Setting;

typedef struct {
	Setting *items;
	int count;
} Settings;

static Setting *settings_find(Settings *s, jint id)
{
	int i;
	for (i = 0; i < s->count; i++)
		if (s->items[i].id == id)
			return &s->items[i];
	return NULL;
}

static void settings_put(Settings *s, jint id, const jint *values, jint count)
{
	Setting *item = settings_find(s, id);
	if (!item) {
		s->items = realloc(s->items, sizeof(Setting) * (s->count + 1));
		item = &s->items[s->count++];
		item->id = id;
		item->values = NULL;
	}
	free(item->values);
	item->values = malloc(sizeof(jint) * (count > 0 ? count : 1));
	memcpy(item->values, values, sizeof(jint) * count);
	item->count = count;
}

static void settings_free(Settings *s)
{
	int i;
	for (i = 0; i < s->count; i++)
		free(s->items[i].values);
	free(s->items);
	s->items = NULL;
	s->count = 0;
}

static char *string_copy(JNIEnv *env, jstring text)
{
	const char *chars;
	char *copy;
	if (!text)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, text, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return copy;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c)
		(*env)->ThrowNew(env, c, msg);
}

/*
 * Reads the descriptor number of a java.io.FileDescriptor (its private field fd) and takes a
 * copy; an invalid descriptor is an IOException.
 */
static int descriptor_dup(JNIEnv *env, jobject fileDescriptor)
{
	jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
	jfieldID f = (*env)->GetFieldID(env, c, "fd", "I");
	int fd = fileDescriptor && f ? dup((*env)->GetIntField(env, fileDescriptor, f)) : -1;
	if (fd < 0)
		throw_new(env, "java/io/IOException", "invalid file descriptor");
	return fd;
}

/* ---------------------------------------------------------------- the player */

static JavaVM *g_vm;
static jclass g_player_class;		/* ArcMediaPlayer */
static jmethodID g_post_event;		/* ArcMediaPlayer.postEventFromNative */
static jfieldID g_player_context;	/* ArcMediaPlayer.mNativeContext */

typedef struct {
	pthread_mutex_t lock;
	pthread_t clock;
	int clock_running, quit;
	jobject weak_this;
	Source src;
	int has_source;
	Media media;
	int prepared, playing, looping;
	int64_t base_ms;	/* the position when the clock last started, stopped or moved */
	int64_t started_at;	/* monotonic ms when it started, while playing */
	float volume[2];
	int stream_type;
	int bandwidth_index, audio_track, hardware, display_3d, display_rate, benchmark;
	int mode;
	double mode_value;
	jlong pupil_dist;
	int has_rect, rect[4];
	int rtsp[5];
	char *config_file, *hwdec_cap_file;
	Settings configs, params, effects;
	jobject sink;
	jobject display;	/* MDisplayContext, while a SurfaceHolder is set */
	int suspended;
	jlong *timeline;
	int ntimeline, has_callback, callback_msg;
} Player;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static int64_t now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static int64_t raw_position(Player *p)
{
	return p->base_ms + (p->playing ? now_ms() - p->started_at : 0);
}

static int position(Player *p)
{
	int64_t pos = raw_position(p), dur = media_duration_ms(&p->media);
	return (int)(pos > dur ? dur : pos);
}

static void post_event(JNIEnv *env, Player *p, int what, int arg1, int arg2)
{
	(*env)->CallStaticVoidMethod(env, g_player_class, g_post_event, p->weak_this, what, arg1, arg2, NULL);
}

static Player *get_player(JNIEnv *env, jobject thiz)
{
	Player *p = g_player_context ? (Player *)(intptr_t)(*env)->GetLongField(env, thiz, g_player_context) : NULL;
	if (!p)
		throw_new(env, "java/lang/IllegalStateException", "the player is released");
	return p;
}

static Player *get_prepared(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	if (p && !p->prepared) {
		throw_new(env, "java/lang/IllegalStateException", "the player is not prepared");
		return NULL;
	}
	return p;
}

/* Calls a method of the app's IAudioSink; methods that return int are told by their signature. */
static void sink_call(JNIEnv *env, Player *p, const char *name, const char *sig, ...)
{
	va_list args;
	jmethodID m;
	if (!p->sink)
		return;
	m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->sink), name, sig);
	if (!m)
		return;
	va_start(args, sig);
	if (sig[strlen(sig) - 1] == 'I')
		(*env)->CallIntMethodV(env, p->sink, m, args);
	else
		(*env)->CallVoidMethodV(env, p->sink, m, args);
	va_end(args);
}

static void *clock_main(void *arg)
{
	Player *p = arg;
	JNIEnv *env;
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	pthread_mutex_lock(&p->lock);
	while (!p->quit) {
		int64_t dur = media_duration_ms(&p->media);
		if (p->playing && raw_position(p) >= dur) {
			if (p->looping) {
				p->base_ms = 0;
				p->started_at = now_ms();
			} else {
				p->playing = 0;
				p->base_ms = dur;
				pthread_mutex_unlock(&p->lock);
				post_event(env, p, MEDIA_PLAYBACK_COMPLETE, 0, 0);
				if ((*env)->ExceptionCheck(env)) {
					(*env)->ExceptionDescribe(env);
					(*env)->ExceptionClear(env);
				}
				pthread_mutex_lock(&p->lock);
			}
		}
		pthread_mutex_unlock(&p->lock);
		usleep(5000);
		pthread_mutex_lock(&p->lock);
	}
	pthread_mutex_unlock(&p->lock);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

static void clock_stop(Player *p)
{
	if (!p->clock_running)
		return;
	pthread_mutex_lock(&p->lock);
	p->quit = 1;
	pthread_mutex_unlock(&p->lock);
	pthread_join(p->clock, NULL);
	p->clock_running = 0;
	p->quit = 0;
}

/* ---- the renderer's display context (MDisplayContext), created for a SurfaceHolder */

static jmethodID display_method(JNIEnv *env, const char *name, const char *sig)
{
	jclass c = (*env)->FindClass(env, "com/arcsoft/MediaPlayer/glrender/MDisplayContext");
	return (*env)->GetMethodID(env, c, name, sig);
}

/* A new context for the holder: the display rect if one was set, else the video's size. */
static jobject display_new(JNIEnv *env, Player *p, jobject holder)
{
	jclass rc = (*env)->FindClass(env, "com/arcsoft/MediaPlayer/glrender/MRect");
	jclass dc = (*env)->FindClass(env, "com/arcsoft/MediaPlayer/glrender/MDisplayContext");
	jobject rect = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "()V"));
	const Track *video = media_track(&p->media, FOURCC('v', 'i', 'd', 'e'), 0);
	int r[4] = { 0, 0, video ? video->width : 0, video ? video->height : 0 };
	if (p->has_rect)
		memcpy(r, p->rect, sizeof(r));
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rc, "left", "I"), r[0]);
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rc, "top", "I"), r[1]);
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rc, "right", "I"), r[2]);
	(*env)->SetIntField(env, rect, (*env)->GetFieldID(env, rc, "bottom", "I"), r[3]);
	return (*env)->CallStaticObjectMethod(env, dc, (*env)->GetStaticMethodID(env, dc, "newInstance",
			"(Lcom/arcsoft/MediaPlayer/glrender/MRect;Ljava/lang/Object;)Lcom/arcsoft/MediaPlayer/glrender/MDisplayContext;"),
			rect, holder);
}

static jobject display_window(JNIEnv *env, jobject context)
{
	jclass dc = (*env)->GetObjectClass(env, context);
	return (*env)->GetObjectField(env, context, (*env)->GetFieldID(env, dc, "mHolderOrSurface", "Ljava/lang/Object;"));
}

static void display_destroy(JNIEnv *env, Player *p)
{
	if (!p->display)
		return;
	(*env)->CallVoidMethod(env, p->display, display_method(env, "destroyEGL", "()V"));
	(*env)->DeleteGlobalRef(env, p->display);
	p->display = NULL;
	p->suspended = 0;
}

static void display_set(JNIEnv *env, Player *p, jobject window)
{
	jclass holderClass = (*env)->FindClass(env, "android/view/SurfaceHolder");
	if (window && (*env)->IsInstanceOf(env, window, holderClass)) {
		jobject context = display_new(env, p, window);
		if ((*env)->ExceptionCheck(env) || !context)
			return;
		if (p->display && p->suspended) {
			(*env)->CallVoidMethod(env, p->display, display_method(env, "resume", "(Ljava/lang/Object;)V"),
					display_window(env, context));
			p->suspended = 0;
		} else {
			display_destroy(env, p);
			(*env)->CallIntMethod(env, context, display_method(env, "createEGL", "(Ljava/lang/Object;)I"),
					display_window(env, context));
			p->display = (*env)->NewGlobalRef(env, context);
		}
	} else if (!window) {
		if (p->display && !p->suspended) {
			(*env)->CallVoidMethod(env, p->display, display_method(env, "suspend", "()V"));
			p->suspended = 1;
		}
	} else {
		display_destroy(env, p);
	}
}

/* ---- JNI entry points of ArcMediaPlayer */

#define AMP(name) Java_com_arcsoft_MediaPlayer_ArcMediaPlayer_##name

/* A setter whose value the player only keeps. */
#define KEEP(name, type, field) \
	JNIEXPORT void JNICALL AMP(name)(JNIEnv *env, jobject thiz, type value) \
	{ \
		Player *p = get_player(env, thiz); \
		if (p) \
			p->field = value; \
	}

JNIEXPORT void JNICALL AMP(_1setup)(JNIEnv *env, jobject thiz, jobject weakThis)
{
	Player *p;
	if (!g_player_class) {
		jclass c = (*env)->FindClass(env, "com/arcsoft/MediaPlayer/ArcMediaPlayer");
		g_post_event = (*env)->GetStaticMethodID(env, c, "postEventFromNative",
				"(Ljava/lang/Object;IIILjava/lang/Object;)V");
		g_player_context = (*env)->GetFieldID(env, c, "mNativeContext", "J");
		g_player_class = (*env)->NewGlobalRef(env, c);
	}
	p = calloc(1, sizeof(Player));
	pthread_mutex_init(&p->lock, NULL);
	p->weak_this = (*env)->NewGlobalRef(env, weakThis);
	p->src.fd = -1;
	p->volume[0] = p->volume[1] = 1.0f;
	(*env)->SetLongField(env, thiz, g_player_context, (jlong)(intptr_t)p);
}

static void set_source(JNIEnv *env, Player *p, Source *src)
{
	pthread_mutex_lock(&p->lock);
	source_clear(&p->src);
	p->src = *src;
	p->has_source = 1;
	pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL AMP(_1setDataSource__Ljava_lang_String_2_3Ljava_lang_String_2_3Ljava_lang_String_2)(
		JNIEnv *env, jobject thiz, jstring path, jobjectArray keys, jobjectArray values)
{
	Player *p = get_player(env, thiz);
	Source src = { NULL, -1, 0, INT64_MAX };
	if (!p)
		return;
	if (!path) {
		throw_new(env, "java/lang/IllegalArgumentException", "no path");
		return;
	}
	src.path = string_copy(env, path);
	if (access(src.path, R_OK) != 0) {
		throw_new(env, "java/io/IOException", strerror(errno));
		free(src.path);
		return;
	}
	set_source(env, p, &src);
}

JNIEXPORT void JNICALL AMP(_1setDataSource__Ljava_io_FileDescriptor_2JJ)(
		JNIEnv *env, jobject thiz, jobject fd, jlong offset, jlong length)
{
	Player *p = get_player(env, thiz);
	Source src = { NULL, -1, offset, length };
	if (!p)
		return;
	src.fd = descriptor_dup(env, fd);
	if (src.fd < 0)
		return;
	set_source(env, p, &src);
}

JNIEXPORT void JNICALL AMP(_1setVideoSurface)(JNIEnv *env, jobject thiz, jobject window)
{
	Player *p = get_player(env, thiz);
	if (p)
		display_set(env, p, window);
}

/* Reads the source's headers; on success the player is prepared and its events are posted. */
static int do_prepare(JNIEnv *env, Player *p)
{
	Media media;
	const Track *video, *sound;
	if (!p->has_source || source_read(&p->src, &media) != 0)
		return -1;
	pthread_mutex_lock(&p->lock);
	p->media = media;
	p->prepared = 1;
	p->playing = 0;
	p->base_ms = 0;
	p->bandwidth_index = 0;
	p->audio_track = 0;
	pthread_mutex_unlock(&p->lock);
	if (!p->clock_running && pthread_create(&p->clock, NULL, clock_main, p) == 0)
		p->clock_running = 1;
	sound = media_track(&media, FOURCC('s', 'o', 'u', 'n'), 0);
	if (sound) {
		int rate = (int)sound->timescale;
		sink_call(env, p, "init", "(IIII)I", rate, sound->channels, 16, rate * sound->channels * 2 / 10);
	}
	video = media_track(&media, FOURCC('v', 'i', 'd', 'e'), 0);
	post_event(env, p, MEDIA_PREPARED, 0, 0);
	post_event(env, p, MEDIA_SET_VIDEO_SIZE, video ? video->width : 0, video ? video->height : 0);
	post_event(env, p, MEDIA_BUFFERING_UPDATE, 100, 0);
	return 0;
}

JNIEXPORT void JNICALL AMP(_1prepare)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	if (!p->has_source)
		throw_new(env, "java/lang/IllegalStateException", "no data source");
	else if (do_prepare(env, p) != 0)
		throw_new(env, "java/io/IOException", "the source can't be read as an MP4 container");
}

JNIEXPORT void JNICALL AMP(_1prepareAsync)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	if (!p->has_source)
		throw_new(env, "java/lang/IllegalStateException", "no data source");
	else if (do_prepare(env, p) != 0)
		post_event(env, p, MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_MALFORMED);
}

JNIEXPORT void JNICALL AMP(_1start)(JNIEnv *env, jobject thiz)
{
	Player *p = get_prepared(env, thiz);
	int bytes;
	const Track *sound;
	if (!p)
		return;
	pthread_mutex_lock(&p->lock);
	if (!p->playing) {
		if (p->base_ms >= media_duration_ms(&p->media))
			p->base_ms = 0;
		p->playing = 1;
		p->started_at = now_ms();
	}
	pthread_mutex_unlock(&p->lock);
	sound = media_track(&p->media, FOURCC('s', 'o', 'u', 'n'), 0);
	bytes = sound ? (int)sound->timescale * sound->channels * 2 / 10 : 0;
	if (p->sink) {
		jbyteArray silence = (*env)->NewByteArray(env, bytes);
		sink_call(env, p, "play", "()V");
		sink_call(env, p, "write", "([BII)I", silence, 0, bytes);
		(*env)->DeleteLocalRef(env, silence);
	}
	if (p->display && !p->suspended
			&& (*env)->CallBooleanMethod(env, p->display, display_method(env, "isUseOpenGL", "()Z")))
		post_event(env, p, MEDIA_INFO, MEDIA_INFO_VIDEO_RENDERING_START, 0);
}

JNIEXPORT void JNICALL AMP(_1pause)(JNIEnv *env, jobject thiz)
{
	Player *p = get_prepared(env, thiz);
	if (!p)
		return;
	pthread_mutex_lock(&p->lock);
	p->base_ms = position(p);
	p->playing = 0;
	pthread_mutex_unlock(&p->lock);
	sink_call(env, p, "pause", "()V");
}

JNIEXPORT void JNICALL AMP(_1stop)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	pthread_mutex_lock(&p->lock);
	p->playing = 0;
	p->prepared = 0;
	p->base_ms = 0;
	pthread_mutex_unlock(&p->lock);
	sink_call(env, p, "stop", "()V");
}

/* Moves the clock; a CameraPlayer with a callback is told which timeline entry it reached. */
static void seek(JNIEnv *env, jobject thiz, jint msec)
{
	Player *p = get_prepared(env, thiz);
	int i, dur, entry = -1;
	if (!p)
		return;
	dur = media_duration_ms(&p->media);
	msec = msec < 0 ? 0 : msec > dur ? dur : msec;
	pthread_mutex_lock(&p->lock);
	p->base_ms = msec;
	p->started_at = now_ms();
	pthread_mutex_unlock(&p->lock);
	sink_call(env, p, "flush", "()V");
	post_event(env, p, MEDIA_SEEK_COMPLETE, 0, 0);
	if (p->has_callback) {
		for (i = 0; i < p->ntimeline; i++)
			if (p->timeline[i] <= msec)
				entry = i;
		post_event(env, p, p->callback_msg, entry, 0);
	}
}

JNIEXPORT void JNICALL AMP(_1seekTo)(JNIEnv *env, jobject thiz, jint msec)
{
	seek(env, thiz, msec);
}

JNIEXPORT void JNICALL AMP(_1seekToSyncFrame)(JNIEnv *env, jobject thiz, jint msec)
{
	seek(env, thiz, msec);
}

JNIEXPORT jint JNICALL AMP(_1getCurrentPosition)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	int pos;
	if (!p)
		return 0;
	pthread_mutex_lock(&p->lock);
	pos = p->prepared ? position(p) : 0;
	pthread_mutex_unlock(&p->lock);
	return pos;
}

JNIEXPORT jint JNICALL AMP(_1getDuration)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p && p->prepared ? media_duration_ms(&p->media) : 0;
}

static const Track *prepared_video(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p && p->prepared ? media_track(&p->media, FOURCC('v', 'i', 'd', 'e'), 0) : NULL;
}

JNIEXPORT jint JNICALL AMP(_1getVideoWidth)(JNIEnv *env, jobject thiz)
{
	const Track *video = prepared_video(env, thiz);
	return video ? video->width : 0;
}

JNIEXPORT jint JNICALL AMP(_1getVideoHeight)(JNIEnv *env, jobject thiz)
{
	const Track *video = prepared_video(env, thiz);
	return video ? video->height : 0;
}

JNIEXPORT jfloat JNICALL AMP(_1getAspectRatio)(JNIEnv *env, jobject thiz)
{
	const Track *video = prepared_video(env, thiz);
	return video && video->height ? (jfloat)video->width / video->height : 0;
}

JNIEXPORT jboolean JNICALL AMP(_1isPlaying)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p && p->playing;
}

KEEP(_1setLooping, jboolean, looping)

JNIEXPORT jboolean JNICALL AMP(_1isLooping)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p && p->looping;
}

JNIEXPORT void JNICALL AMP(_1setVolume)(JNIEnv *env, jobject thiz, jfloat left, jfloat right)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	p->volume[0] = left;
	p->volume[1] = right;
	sink_call(env, p, "setVolume", "(FF)I", (jdouble)left, (jdouble)right);
}

KEEP(_1setAudioStreamType, jint, stream_type)

static void player_reset(JNIEnv *env, Player *p)
{
	clock_stop(p);
	display_destroy(env, p);
	sink_call(env, p, "close", "()V");
	source_clear(&p->src);
	p->has_source = 0;
	memset(&p->media, 0, sizeof(p->media));
	p->prepared = p->playing = 0;
	p->base_ms = 0;
}

JNIEXPORT void JNICALL AMP(_1reset)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	if (p)
		player_reset(env, p);
}

JNIEXPORT void JNICALL AMP(_1release)(JNIEnv *env, jobject thiz)
{
	Player *p = g_player_context ? (Player *)(intptr_t)(*env)->GetLongField(env, thiz, g_player_context) : NULL;
	if (!p)
		return;
	player_reset(env, p);
	if (p->sink)
		(*env)->DeleteGlobalRef(env, p->sink);
	(*env)->DeleteGlobalRef(env, p->weak_this);
	settings_free(&p->configs);
	settings_free(&p->params);
	settings_free(&p->effects);
	free(p->config_file);
	free(p->hwdec_cap_file);
	free(p->timeline);
	pthread_mutex_destroy(&p->lock);
	free(p);
	(*env)->SetLongField(env, thiz, g_player_context, 0);
}

/* ---- bandwidth: one entry, the file's average bit rate */

JNIEXPORT jint JNICALL AMP(_1getBandwidthCount)(JNIEnv *env, jobject thiz)
{
	return get_player(env, thiz) ? 1 : 0;
}

JNIEXPORT jint JNICALL AMP(_1getBandwidthByIndex)(JNIEnv *env, jobject thiz, jint index)
{
	Player *p = get_player(env, thiz);
	return p && index == 0 ? media_bitrate(&p->media) : -1;
}

JNIEXPORT jint JNICALL AMP(_1getCurrentBandwidth)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p ? AMP(_1getBandwidthByIndex)(env, thiz, p->bandwidth_index) : -1;
}

JNIEXPORT void JNICALL AMP(_1setCurrentBandwidthByIndex)(JNIEnv *env, jobject thiz, jint index)
{
	Player *p = get_player(env, thiz);
	if (p && index == 0)
		p->bandwidth_index = index;
}

/* ---- audio tracks */

JNIEXPORT jint JNICALL AMP(_1getAudioTrackNum)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p ? media_track_count(&p->media, FOURCC('s', 'o', 'u', 'n')) : 0;
}

JNIEXPORT jint JNICALL AMP(_1getCurrentAudioTrackIndex)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p ? p->audio_track : 0;
}

JNIEXPORT void JNICALL AMP(_1setCurrentAudioTrackIndex)(JNIEnv *env, jobject thiz, jint index)
{
	Player *p = get_player(env, thiz);
	if (p && index >= 0 && index < media_track_count(&p->media, FOURCC('s', 'o', 'u', 'n')))
		p->audio_track = index;
}

/* ---- picture settings, kept as given */

KEEP(_1setHardwareMode, jboolean, hardware)

JNIEXPORT jboolean JNICALL AMP(_1isHardware)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p && p->hardware;
}

KEEP(_1set3DDisplayMode, jboolean, display_3d)

KEEP(_1set3DPupilDist, jlong, pupil_dist)

JNIEXPORT void JNICALL AMP(_1setMode)(JNIEnv *env, jobject thiz, jint mode, jdouble value)
{
	Player *p = get_player(env, thiz);
	if (p) {
		p->mode = mode;
		p->mode_value = value;
	}
}

JNIEXPORT jint JNICALL AMP(_1getMode)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p ? p->mode : 0;
}

JNIEXPORT void JNICALL AMP(_1setDisplayRect)(JNIEnv *env, jobject thiz, jint x, jint y, jint width, jint height)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	p->rect[0] = x;
	p->rect[1] = y;
	p->rect[2] = x + width;
	p->rect[3] = y + height;
	p->has_rect = 1;
}

KEEP(_1setDisplayRate, jint, display_rate)

KEEP(_1setBenchmark, jint, benchmark)

/* ---- capture: the current frame as one grey level, position * 255 / duration */

static void fill_grey(uint8_t *data, jsize bytes, int format, int grey)
{
	jsize i;
	if (format == FORMAT_ARGB_8888) {
		for (i = 0; i + 3 < bytes; i += 4) {
			data[i] = data[i + 1] = data[i + 2] = (uint8_t)grey;
			data[i + 3] = 0xff;
		}
	} else {
		uint16_t pixel = (uint16_t)((grey >> 3) << 11 | (grey >> 2) << 5 | (grey >> 3));
		for (i = 0; i + 1 < bytes; i += 2) {
			data[i] = pixel & 0xff;
			data[i + 1] = pixel >> 8;
		}
	}
}

/* With a width, only that many pixels of each row are drawn; rows are padded to 4 pixels and the
 * padding is left as it was. Width 0 fills the whole array. */
static void fill_array(JNIEnv *env, jbyteArray data, int format, int grey, int width)
{
	jsize bytes = (*env)->GetArrayLength(env, data), row;
	jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
	int bpp = format == FORMAT_ARGB_8888 ? 4 : 2, pitch = (width + 3) / 4 * 4 * bpp;
	if (!width)
		fill_grey((uint8_t *)pixels, bytes, format, grey);
	else
		for (row = 0; row + pitch <= bytes; row += pitch)
			fill_grey((uint8_t *)pixels + row, width * bpp, format, grey);
	(*env)->ReleaseByteArrayElements(env, data, pixels, 0);
}

JNIEXPORT void JNICALL AMP(_1captureFrame)(JNIEnv *env, jobject thiz, jbyteArray data, jint timeout)
{
	Player *p = get_prepared(env, thiz);
	int dur;
	if (!p || !data)
		return;
	pthread_mutex_lock(&p->lock);
	dur = media_duration_ms(&p->media);
	fill_array(env, data, FORMAT_RGB_565, dur > 0 ? (int)((int64_t)position(p) * 255 / dur) : 0, 0);
	pthread_mutex_unlock(&p->lock);
}

/* ---- configuration: values kept per id */

JNIEXPORT void JNICALL AMP(_1setConfig)(JNIEnv *env, jobject thiz, jint id, jint value)
{
	Player *p = get_player(env, thiz);
	if (p)
		settings_put(&p->configs, id, &value, 1);
}

/* Writes the value kept under id into out[0]; -1, and out left alone, when there is none. */
static jint setting_get(JNIEnv *env, Settings *settings, jint id, jintArray out)
{
	Setting *s = settings_find(settings, id);
	if (!s || !out || (*env)->GetArrayLength(env, out) < 1)
		return -1;
	(*env)->SetIntArrayRegion(env, out, 0, 1, s->values);
	return 0;
}

JNIEXPORT jint JNICALL AMP(_1getConfig)(JNIEnv *env, jobject thiz, jint id, jintArray out)
{
	Player *p = get_player(env, thiz);
	return p ? setting_get(env, &p->configs, id, out) : -1;
}

JNIEXPORT void JNICALL AMP(_1enableAutoBandwidthSelect)(JNIEnv *env, jobject thiz, jint enable)
{
	AMP(_1setConfig)(env, thiz, AUTO_BANDWIDTH_CONFIG, enable);
}

JNIEXPORT void JNICALL AMP(_1setParam)(JNIEnv *env, jobject thiz, jint id, jint value)
{
	Player *p = get_player(env, thiz);
	if (p)
		settings_put(&p->params, id, &value, 1);
}

JNIEXPORT void JNICALL AMP(_1getParam)(JNIEnv *env, jobject thiz, jint id, jintArray out)
{
	Player *p = get_player(env, thiz);
	if (p)
		setting_get(env, &p->params, id, out);
}

JNIEXPORT void JNICALL AMP(_1setRTSPOptions)(JNIEnv *env, jobject thiz, jint exData, jint commDelay,
		jint startDelay, jint queueSize, jint autoBs)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	p->rtsp[0] = exData;
	p->rtsp[1] = commDelay;
	p->rtsp[2] = startDelay;
	p->rtsp[3] = queueSize;
	p->rtsp[4] = autoBs;
}

JNIEXPORT void JNICALL AMP(_1setConfigFile)(JNIEnv *env, jobject thiz, jstring path)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	free(p->config_file);
	p->config_file = string_copy(env, path);
}

JNIEXPORT void JNICALL AMP(_1setConfigFileHWDecCap)(JNIEnv *env, jobject thiz, jstring path)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	free(p->hwdec_cap_file);
	p->hwdec_cap_file = string_copy(env, path);
}

/* ---- audio effects and PCM */

JNIEXPORT jint JNICALL AMP(_1setAudioEffectParam)(JNIEnv *env, jobject thiz, jint id, jintArray values)
{
	Player *p = get_player(env, thiz);
	jint count, *items;
	if (!p || !values)
		return -1;
	count = (*env)->GetArrayLength(env, values);
	items = (*env)->GetIntArrayElements(env, values, NULL);
	settings_put(&p->effects, id, items, count);
	(*env)->ReleaseIntArrayElements(env, values, items, JNI_ABORT);
	return 0;
}

/* Writes the kept ints little-endian into out; the result is the number of bytes written. */
JNIEXPORT jint JNICALL AMP(_1getAudioEffectParam)(JNIEnv *env, jobject thiz, jint id, jintArray tmp, jbyteArray out)
{
	Player *p = get_player(env, thiz);
	Setting *s = p ? settings_find(&p->effects, id) : NULL;
	jsize i, n;
	jbyte *bytes;
	if (!s || !out)
		return -1;
	n = (*env)->GetArrayLength(env, out);
	if (n > s->count * 4)
		n = s->count * 4;
	bytes = (*env)->GetByteArrayElements(env, out, NULL);
	for (i = 0; i < n; i++)
		bytes[i] = (jbyte)((uint32_t)s->values[i / 4] >> (8 * (i % 4)));
	(*env)->ReleaseByteArrayElements(env, out, bytes, 0);
	return n;
}

JNIEXPORT jint JNICALL AMP(_1getPcmData)(JNIEnv *env, jobject thiz, jshortArray data, jint size)
{
	Player *p = get_player(env, thiz);
	jsize n;
	jshort *samples;
	if (!p || !data || !p->playing)
		return 0;
	n = (*env)->GetArrayLength(env, data);
	n = size < n ? size : n;
	if (n <= 0)
		return 0;
	samples = calloc(n, sizeof(jshort));
	(*env)->SetShortArrayRegion(env, data, 0, n, samples);
	free(samples);
	return n;
}

/* ---- the app's audio sink */

JNIEXPORT void JNICALL AMP(_1setAudioSink)(JNIEnv *env, jobject thiz, jobject sink)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	if (p->sink)
		(*env)->DeleteGlobalRef(env, p->sink);
	p->sink = sink ? (*env)->NewGlobalRef(env, sink) : NULL;
}

/* ---- statistics and version */

JNIEXPORT jint JNICALL AMP(_1getCurrentTransBitrate)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p && p->prepared ? media_bitrate(&p->media) : 0;
}

JNIEXPORT jint JNICALL AMP(_1getCurrentBufferingPercent)(JNIEnv *env, jobject thiz)
{
	Player *p = get_player(env, thiz);
	return p && p->prepared ? 100 : 0;
}

JNIEXPORT jstring JNICALL AMP(_1getVersionInfo)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, VERSION_TEXT);
}

/* ---- ArcSeamlessPlayer: the advertisement's verify ID, the decimal text of its config value */

JNIEXPORT void JNICALL Java_com_arcsoft_MediaPlayer_ArcSeamlessPlayer__1GetAdvVerifyID(
		JNIEnv *env, jobject thiz, jbyteArray id, jint cmdid)
{
	Player *p = get_player(env, thiz);
	Setting *s = p ? settings_find(&p->configs, cmdid) : NULL;
	char text[16];
	jsize n;
	if (!s || !id)
		return;
	n = snprintf(text, sizeof(text), "%d", s->values[0]);
	if (n > (*env)->GetArrayLength(env, id))
		n = (*env)->GetArrayLength(env, id);
	(*env)->SetByteArrayRegion(env, id, 0, n, (const jbyte *)text);
}

/* ---- CameraPlayer: the timeline reported on each seek */

JNIEXPORT void JNICALL Java_com_arcsoft_MediaPlayer_CameraPlayer_setTimelineList(JNIEnv *env, jobject thiz, jlongArray list)
{
	Player *p = get_player(env, thiz);
	jsize n;
	if (!p)
		return;
	n = list ? (*env)->GetArrayLength(env, list) : 0;
	free(p->timeline);
	p->timeline = malloc(sizeof(jlong) * (n > 0 ? n : 1));
	if (n > 0)
		(*env)->GetLongArrayRegion(env, list, 0, n, p->timeline);
	p->ntimeline = n;
}

JNIEXPORT void JNICALL Java_com_arcsoft_MediaPlayer_CameraPlayer_setCallbackFunc(JNIEnv *env, jobject thiz, jint msg)
{
	Player *p = get_player(env, thiz);
	if (!p)
		return;
	p->callback_msg = msg;
	p->has_callback = 1;
}

/* ---------------------------------------------------------------- VideoThumbnailUtils */

typedef struct {
	Source src;
	int has_source;
	Media media;
	int format, width, height, rotation, fill_style, allow_blank, seek_mode;
	char *config_file;
	int last_capture;	/* the time of the last frame captured, -1 before the first */
} Thumb;

#define VTU(name) Java_com_arcsoft_MediaPlayer_VideoThumbnailUtils_##name

static jfieldID thumb_field(JNIEnv *env, jobject thiz)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
}

/* The instance's context, created on its first native call. */
static Thumb *get_thumb(JNIEnv *env, jobject thiz)
{
	jfieldID f = thumb_field(env, thiz);
	Thumb *t = (Thumb *)(intptr_t)(*env)->GetLongField(env, thiz, f);
	if (!t) {
		t = calloc(1, sizeof(Thumb));
		t->src.fd = -1;
		t->format = FORMAT_RGB_565;
		t->last_capture = -1;
		(*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)t);
	}
	return t;
}

/* Takes the source and reads its headers; the old source stays when they can't be read. */
static void thumb_open(JNIEnv *env, Thumb *t, Source *src)
{
	Media media;
	if (source_read(src, &media) != 0) {
		throw_new(env, "java/io/IOException", "the source can't be read as an MP4 container");
		source_clear(src);
		return;
	}
	source_clear(&t->src);
	t->src = *src;
	t->media = media;
	t->has_source = 1;
	t->last_capture = -1;
}

JNIEXPORT void JNICALL VTU(_1setDataSource__Ljava_lang_String_2I)(JNIEnv *env, jobject thiz, jstring path, jint position)
{
	Thumb *t = get_thumb(env, thiz);
	Source src = { NULL, -1, 0, INT64_MAX };
	if (!path) {
		throw_new(env, "java/lang/IllegalArgumentException", "no path");
		return;
	}
	src.path = string_copy(env, path);
	thumb_open(env, t, &src);
}

JNIEXPORT void JNICALL VTU(_1setDataSource__Ljava_io_FileDescriptor_2JJI)(JNIEnv *env, jobject thiz,
		jobject fd, jlong offset, jlong length, jint type)
{
	Thumb *t = get_thumb(env, thiz);
	Source src = { NULL, -1, offset, length };
	src.fd = descriptor_dup(env, fd);
	if (src.fd < 0)
		return;
	thumb_open(env, t, &src);
}

JNIEXPORT void JNICALL VTU(_1setDataSource__Ljava_lang_Object_2)(JNIEnv *env, jobject thiz, jobject player)
{
	Thumb *t = get_thumb(env, thiz);
	Player *p = player && g_player_context ?
			(Player *)(intptr_t)(*env)->GetLongField(env, player, g_player_context) : NULL;
	Source src = { NULL, -1, 0, 0 };
	if (!p || !p->has_source || source_copy(&src, &p->src) != 0) {
		throw_new(env, "java/io/IOException", "the player has no data source");
		return;
	}
	thumb_open(env, t, &src);
}

static void set_int_field(JNIEnv *env, jobject obj, const char *name, jint value)
{
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static int track_bitrate(const Track *t)
{
	int ms = track_duration_ms(t);
	return ms > 0 ? (int)(t->bytes * 8000 / ms) : 0;
}

JNIEXPORT jint JNICALL VTU(_1getClipInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	Thumb *t = get_thumb(env, thiz);
	set_int_field(env, info, "type", (jint)t->media.brand);
	set_int_field(env, info, "duration", media_duration_ms(&t->media));
	set_int_field(env, info, "bitRate", media_bitrate(&t->media));
	(*env)->SetLongField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "fileSize", "J"),
			t->media.size);
	return 0;
}

JNIEXPORT jint JNICALL VTU(_1getVideoInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	Thumb *t = get_thumb(env, thiz);
	const Track *v = media_track(&t->media, FOURCC('v', 'i', 'd', 'e'), 0);
	int ms = track_duration_ms(v);
	set_int_field(env, info, "type", v ? (jint)v->fourcc : 0);
	set_int_field(env, info, "bitRate", v ? track_bitrate(v) : 0);
	(*env)->SetFloatField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "frameRate", "F"),
			ms > 0 ? v->samples * 1000.0f / ms : 0);
	set_int_field(env, info, "width", v ? v->width : 0);
	set_int_field(env, info, "height", v ? v->height : 0);
	set_int_field(env, info, "duration", ms);
	return 0;
}

JNIEXPORT jint JNICALL VTU(_1getAudioInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	Thumb *t = get_thumb(env, thiz);
	const Track *a = media_track(&t->media, FOURCC('s', 'o', 'u', 'n'), 0);
	set_int_field(env, info, "type", a ? (jint)a->fourcc : 0);
	set_int_field(env, info, "bitRate", a ? track_bitrate(a) : 0);
	set_int_field(env, info, "sampleRate", a ? (jint)a->timescale : 0);
	set_int_field(env, info, "bitsPerSample", a ? 16 : 0);
	set_int_field(env, info, "channel", a ? a->channels : 0);
	set_int_field(env, info, "duration", track_duration_ms(a));
	return 0;
}

JNIEXPORT void JNICALL VTU(_1setOutputFormat)(JNIEnv *env, jobject thiz, jint format)
{
	get_thumb(env, thiz)->format = format;
}

JNIEXPORT void JNICALL VTU(_1setTargetSize)(JNIEnv *env, jobject thiz, jint width, jint height)
{
	Thumb *t = get_thumb(env, thiz);
	t->width = width;
	t->height = height;
}

JNIEXPORT void JNICALL VTU(_1setRotation)(JNIEnv *env, jobject thiz, jint angle)
{
	get_thumb(env, thiz)->rotation = angle;
}

JNIEXPORT void JNICALL VTU(_1setFillStyle)(JNIEnv *env, jobject thiz, jint style)
{
	get_thumb(env, thiz)->fill_style = style;
}

JNIEXPORT void JNICALL VTU(_1setAllowBlankOutput)(JNIEnv *env, jobject thiz, jboolean allow)
{
	get_thumb(env, thiz)->allow_blank = allow;
}

JNIEXPORT void JNICALL VTU(_1setSeekMode)(JNIEnv *env, jobject thiz, jint mode)
{
	get_thumb(env, thiz)->seek_mode = mode;
}

JNIEXPORT void JNICALL VTU(_1setConfigFile)(JNIEnv *env, jobject thiz, jstring path)
{
	Thumb *t = get_thumb(env, thiz);
	free(t->config_file);
	t->config_file = string_copy(env, path);
}

JNIEXPORT void JNICALL VTU(_1prepare)(JNIEnv *env, jobject thiz)
{
	if (!get_thumb(env, thiz)->has_source)
		throw_new(env, "java/lang/IllegalStateException", "no data source");
}

/* One grey level, timeMs * 255 / duration; CAPTURE_NEXT_FRAME (-1) is the frame after the last one. */
JNIEXPORT void JNICALL VTU(_1captureFrame)(JNIEnv *env, jobject thiz, jint timeMs, jbyteArray data)
{
	Thumb *t = get_thumb(env, thiz);
	const Track *v = media_track(&t->media, FOURCC('v', 'i', 'd', 'e'), 0);
	int dur = media_duration_ms(&t->media), grey = 0, ms = track_duration_ms(v);
	if (!data)
		return;
	if (!v) {
		if (t->allow_blank)
			fill_array(env, data, t->format, 0, t->width);
		else
			throw_new(env, "java/lang/RuntimeException", "the clip has no video track");
		return;
	}
	if (timeMs == -1)
		timeMs = t->last_capture < 0 ? 0 : t->last_capture + (v->samples ? ms / (int)v->samples : 0);
	if (dur > 0)
		grey = (int)((int64_t)timeMs * 255 / dur);
	fill_array(env, data, t->format, grey < 0 ? 0 : grey > 255 ? 255 : grey, t->width);
	t->last_capture = timeMs;
}

JNIEXPORT jint JNICALL VTU(_1getCaptureFrameTime)(JNIEnv *env, jobject thiz)
{
	return get_thumb(env, thiz)->last_capture;
}

JNIEXPORT jstring JNICALL VTU(_1extractMetadata)(JNIEnv *env, jobject thiz, jint key)
{
	Thumb *t = get_thumb(env, thiz);
	char text[32];
	if (key != METADATA_KEY_FILE_SIZE || !t->has_source)
		return NULL;
	snprintf(text, sizeof(text), "%lld", (long long)t->media.size);
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jboolean JNICALL VTU(_1isSeekable)(JNIEnv *env, jobject thiz)
{
	return get_thumb(env, thiz)->has_source;
}

JNIEXPORT void JNICALL VTU(_1release)(JNIEnv *env, jobject thiz)
{
	jfieldID f = thumb_field(env, thiz);
	Thumb *t = (Thumb *)(intptr_t)(*env)->GetLongField(env, thiz, f);
	if (!t)
		return;
	source_clear(&t->src);
	free(t->config_file);
	free(t);
	(*env)->SetLongField(env, thiz, f, 0);
}
