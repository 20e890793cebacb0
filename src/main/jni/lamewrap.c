/*
 * lamewrap: the JNI MP3 encoder of TaskAudioRecorderWithMp3Conv, over LAME (libmp3lame).
 * Mono 16-bit PCM in, CBR MP3 out at the same sample rate; one encoder at a time.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *gfp = NULL;
static int flushed = 0;

JNIEXPORT jint JNICALL Java_com_quavonex_netmemocommon_TaskAudioRecorderWithMp3Conv_encoderInit(
		JNIEnv *env, jobject obj, jint inSamplerate, jint inChannel, jint inSampleBitrate, jint quality)
{
	/* The task always captures mono, whatever inChannel says. */
	if (gfp != NULL)
		lame_close(gfp);
	gfp = lame_init();
	if (gfp == NULL)
		return -1;
	flushed = 0;
	lame_set_num_channels(gfp, 1);
	lame_set_mode(gfp, MONO);
	lame_set_in_samplerate(gfp, inSamplerate);
	lame_set_out_samplerate(gfp, inSamplerate);
	lame_set_brate(gfp, inSampleBitrate);
	lame_set_quality(gfp, quality);
	return lame_init_params(gfp);
}

JNIEXPORT jint JNICALL Java_com_quavonex_netmemocommon_TaskAudioRecorderWithMp3Conv_encoderProcess(
		JNIEnv *env, jobject obj, jbyteArray buffer, jint sampleCount, jbyteArray out, jint out_size)
{
	jbyte *pcm, *mp3;
	int result;

	/* Once flushed (or with no encoder) there is nothing more: 0 ends the caller's flush loop. */
	if (gfp == NULL || flushed)
		return 0;

	mp3 = (*env)->GetByteArrayElements(env, out, NULL);
	if (sampleCount > 0) {
		/* Little-endian 16-bit samples, read in place as shorts. */
		pcm = (*env)->GetByteArrayElements(env, buffer, NULL);
		result = lame_encode_buffer(gfp, (short *)pcm, (short *)pcm, sampleCount,
				(unsigned char *)mp3, out_size);
		(*env)->ReleaseByteArrayElements(env, buffer, pcm, JNI_ABORT);
	} else {
		result = lame_encode_flush(gfp, (unsigned char *)mp3, out_size);
		flushed = 1;
	}
	(*env)->ReleaseByteArrayElements(env, out, mp3, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_quavonex_netmemocommon_TaskAudioRecorderWithMp3Conv_encoderClear(
		JNIEnv *env, jobject obj)
{
	if (gfp != NULL)
		lame_close(gfp);
	gfp = NULL;
}
