/*
 * Stand-in for the app's native library "Hello" (libHello.so), the mp3 encoder behind media/Converter, which
 * the app loads with System.loadLibrary("Hello") and does not ship. A small JNI library over Debian's LAME
 * (libmp3lame): convertmp3 encodes a 16-bit PCM WAV to an mp3, reporting its progress through
 * Converter.setConvertProgress; getLameVersion gives LAME's version; stop ends a conversion under way.
 * The build compiles it (pom.xml, native-hello) to target/native/libHello.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include <lame/lame.h>

static volatile int stopping;

static uint32_t le32(const unsigned char *b) { return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t) b[3] << 24; }

/* Finds the fmt and data chunks: channels, rate and the data's length; the file is left at the data's start. */
static int wav_header(FILE *in, int *channels, int *rate, uint32_t *length) {
    unsigned char head[12], chunk[8], fmt[16];
    *channels = 0;
    if (fread(head, 1, 12, in) != 12 || memcmp(head, "RIFF", 4) || memcmp(head + 8, "WAVE", 4)) return 0;
    while (fread(chunk, 1, 8, in) == 8) {
        uint32_t size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4)) {
            if (size < 16 || fread(fmt, 1, 16, in) != 16 || (fmt[14] | fmt[15] << 8) != 16) return 0;
            *channels = fmt[2] | fmt[3] << 8;
            *rate = (int) le32(fmt + 4);
            fseek(in, (long) (size - 16 + (size & 1)), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4)) {
            *length = size;
            return *channels == 1 || *channels == 2;
        } else {
            fseek(in, (long) (size + (size & 1)), SEEK_CUR);
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_fenvatix_patiread_media_Converter_convertmp3(JNIEnv *env, jobject self, jstring wav, jstring mp3) {
    const char *wavPath = (*env)->GetStringUTFChars(env, wav, NULL);
    const char *mp3Path = (*env)->GetStringUTFChars(env, mp3, NULL);
    FILE *in = fopen(wavPath, "rb");
    FILE *out = in ? fopen(mp3Path, "wb") : NULL;
    int channels = 0, rate = 0;
    uint32_t length = 0, done = 0;
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setConvertProgress", "(I)V");
    stopping = 0;
    if (out && wav_header(in, &channels, &rate, &length)) {
        short pcm[8192];
        unsigned char buffer[7200 + 8192 * 5 / 4];
        lame_global_flags *lame = lame_init();
        lame_set_num_channels(lame, channels);
        lame_set_in_samplerate(lame, rate);
        lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
        lame_init_params(lame);
        while (!stopping && done < length) {
            uint32_t left = (length - done) / 2 / channels;
            size_t frames = fread(pcm, 2 * channels, left < 8192 / channels ? left : 8192 / channels, in);
            if (frames == 0) break;
            int n = channels == 1 ? lame_encode_buffer(lame, pcm, NULL, (int) frames, buffer, sizeof buffer)
                                  : lame_encode_buffer_interleaved(lame, pcm, (int) frames, buffer, sizeof buffer);
            fwrite(buffer, 1, n, out);
            done += frames * 2 * channels;
            (*env)->CallVoidMethod(env, self, progress, (jint) ((uint64_t) done * 100 / length));
        }
        fwrite(buffer, 1, lame_encode_flush(lame, buffer, sizeof buffer), out);
        lame_close(lame);
    }
    if (out) fclose(out);
    if (in) fclose(in);
    (*env)->ReleaseStringUTFChars(env, wav, wavPath);
    (*env)->ReleaseStringUTFChars(env, mp3, mp3Path);
}

JNIEXPORT jstring JNICALL Java_com_fenvatix_patiread_media_Converter_getLameVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, get_lame_version());
}

JNIEXPORT void JNICALL Java_com_fenvatix_patiread_media_Converter_stop(JNIEnv *env, jobject self) {
    stopping = 1;
}
