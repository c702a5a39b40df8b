/*
 * Writes two WAV slices into a folder, composes them into one file, and checks the output's data
 * length field and total size.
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

/**
 * WaveCompose reads and writes the WAV length fields through WAVUtil.
 */
public class WaveComposeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a 44-byte PCM header for 16 kHz mono 16-bit audio, followed by zeroed samples. The
     * RIFF size is 36 plus the data length because it counts everything after its own 8 bytes.
     */
    private void slice(File dir, String name, int dataBytes) throws IOException {
        ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(wav.array());
        out.close();
    }

    @Test
    public void composedFileDeclaresTheSumOfTheSlicesData() throws IOException {
        File dir = folder.newFolder("slices");
        // 70000 plus 300 gives 70300. The larger slice is above 65535, so a length kept in only 16
        // bits would fail the check.
        slice(dir, "read-1.wav", 70000);
        slice(dir, "read-2.wav", 300);
        File out = new File(folder.getRoot(), "compose.wav");

        // WaveCompose is given the folder path with a trailing separator, not the individual
        // files.
        new WaveCompose(dir.getPath() + File.separator).compose(out.getPath());

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 40 is the data chunk's length field in the 44-byte header.
        assertEquals(70300, wav.getInt(40));
        assertEquals(44 + 70300, wav.capacity());
    }
}
