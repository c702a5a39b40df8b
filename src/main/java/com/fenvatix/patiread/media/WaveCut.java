/*
 * Copies part of a WAV file's sample data into a new WAV with a patched header. cut reads the
 * 44-byte header and maps the start and end times to frame-aligned byte offsets with offset. It
 * then reads that span in one piece and writes the adjusted header and the span to outPath. Both
 * files are closed on every path.
 */
package com.fenvatix.patiread.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Cuts a span of a recorded WAV (44-byte header, as Recorder and WaveCompose write it) into its
 * own WAV file. Sibling of WaveCompose.
 */
public class WaveCut {
    private static final int HEADER_LENGTH = 44;
    private String srcPath;
    private String outPath;

    public WaveCut(String srcPath, String outPath) {
        this.srcPath = srcPath;
        this.outPath = outPath;
    }

    /**
     * Writes the audio from start to end (ms on the lyric timeline) to the output file. total is
     * the length in ms the whole recording stands for, so a time t falls at byte t / total of the
     * audio data; this keeps the cut on the lyrics even when the recording ran a little longer or
     * shorter than the text. Offsets are rounded down to whole sample frames.
     */
    public void cut(int start, int end, int total) throws IOException {
        RandomAccessFile src = new RandomAccessFile(srcPath, "r");
        try {
            byte[] header = new byte[HEADER_LENGTH];
            src.readFully(header);
            long dataLength = src.length() - HEADER_LENGTH;
            // Channel count and bits per sample are little-endian 16-bit fields at bytes 22 and 34
            // of the fmt chunk. Their product over 8 is the frame size, kept at least 1.
            int channels = (header[22] & 0xff) | (header[23] & 0xff) << 8;
            int bits = (header[34] & 0xff) | (header[35] & 0xff) << 8;
            int frame = Math.max(1, channels * bits / 8);

            long from = offset(start, total, dataLength, frame);
            // If end maps before start, the span is empty rather than negative.
            long to = Math.max(from, offset(end, total, dataLength, frame));
            int length = (int) (to - from);

            byte[] data = new byte[length];
            src.seek(HEADER_LENGTH + from);
            src.readFully(data);

            // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the
            // data.
            writeInt(header, 4, length + 36);   // RIFF 块长度
            writeInt(header, 40, length);       // data 块长度
            File out = new File(outPath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(out);
            try {
                fos.write(header);
                fos.write(data);
            } finally {
                fos.close();
            }
        } finally {
            src.close();
        }
    }

    private static long offset(int time, int total, long dataLength, int frame) {
        if (total <= 0 || time <= 0) {
            return 0;
        }
        // Example: 100000 data bytes, total 3000 ms and time 1000 ms give 33333 bytes, rounded
        // down to 33332 for 2-byte frames. A time past total is capped at the data length.
        long bytes = Math.min(dataLength, dataLength * time / total);
        return bytes - bytes % frame;
    }

    private static void writeInt(byte[] header, int pos, int value) {
        header[pos] = (byte) value;
        header[pos + 1] = (byte) (value >> 8);
        header[pos + 2] = (byte) (value >> 16);
        header[pos + 3] = (byte) (value >> 24);
    }
}
