/*
 * Cuts a piece from a generated one-second WAV using WaveCut and checks where the cut falls.
 * cut(start, end, total) takes start and end as shares of total applied to the whole data, not as
 * milliseconds of audio. Each sample holds its own index, so the first and last samples of the
 * piece show exactly which bytes were taken.
 */
package com.fenvatix.patiread.media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class WaveCutTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One second of 16 kHz mono 16-bit audio whose sample k holds the value k. */
    private File recording() throws IOException {
        int frames = 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Byte rate 32000 is 16000 samples times 2 bytes, and block align is 2.
        wav.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
        for (int k = 0; k < frames; k++) {
            // The cast keeps k, since k stays below 16000.
            wav.putShort((short) k);
        }
        File file = folder.newFile("read.wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav.array());
        out.close();
        return file;
    }

    private ByteBuffer cut(int start, int end, int total) throws IOException {
        File out = new File(folder.getRoot(), "piece.wav");
        // Writes a fresh recording each time and reads the piece back in little-endian order.
        new WaveCut(recording().getPath(), out.getPath()).cut(start, end, total);
        return ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void splitPointsAreTheTimesShareOfTheTotal() throws IOException {
        // total 2000 ms stands for the whole recording, so 500..1500 is its second and third quarter
        ByteBuffer piece = cut(500, 1500, 2000);

        // 500/2000 and 1500/2000 of 32000 bytes are 8000 and 24000, which leaves 16000 bytes:
        // samples 4000 through 11999.
        assertEquals(16000, piece.getInt(40));
        // The RIFF size is rewritten as 36 plus the new data length.
        assertEquals(16036, piece.getInt(4));
        assertEquals(44 + 16000, piece.capacity());
        assertEquals(4000, piece.getShort(44));
        assertEquals(11999, piece.getShort(piece.capacity() - 2));
    }

    @Test
    public void splitPointsFallOnWholeSamples() throws IOException {
        // 1/7 of 32000 bytes is 4571.4, which is rounded down to the start of sample 2285
        ByteBuffer piece = cut(1, 2, 7);

        assertEquals(2285, piece.getShort(44));
        // An even data length keeps every sample whole.
        assertEquals(0, piece.getInt(40) % 2);
    }
}
