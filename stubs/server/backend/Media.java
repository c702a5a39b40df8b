package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

import static backend.Backend.*;

/** What the backend serves besides its calls: pictures, lesson audio and lyrics, made here; uploaded files' types. */
class Media {
    /** The lesson or book chapter whose link (field "audio" or "subtitle") is this /media/ path. */
    static JsonObject lessonOf(Backend b, String field, String path) {
        java.util.List<JsonObject> lessons = b.rows("lessons");
        lessons.addAll(b.rows("chapters"));
        for (JsonObject lesson : lessons) {
            if (b.withUrls(str(lesson, field)).equals(b.url() + path)) {
                return lesson;
            }
        }
        return null;
    }

    /** A lesson's reading takes two seconds a line and a second's close after its last; other sounds two seconds. */
    static int seconds(JsonObject lesson) {
        return lesson == null ? 2 : 2 * str(lesson, "content").split("\n").length + 1;
    }

    /** /media/NAME.lrc: the lesson's lines, one every two seconds, as LrcProcess2 reads them, then the end mark: a time with no line. */
    static String lyrics(Backend b, String path) {
        JsonObject lesson = lessonOf(b, "subtitle", path);
        if (lesson == null) {
            return "";
        }
        StringBuilder lrc = new StringBuilder();
        String[] lines = str(lesson, "content").split("\n");
        for (int i = 0; i <= lines.length; i++) {
            lrc.append(String.format("[%02d:%02d.00]%s\n", i * 2 / 60, i * 2 % 60, i < lines.length ? lines[i] : ""));
        }
        return lrc.toString();
    }

    /** A plain image for /img/NAME.png: one colour taken from the name, so different pictures look different. */
    static byte[] image(String name) {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        return png(img);
    }

    static byte[] codeImage(String word) {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(word, 12, 30);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** /media/NAME.wav: a 16 kHz mono tone of the given length whose pitch comes from the name. */
    static byte[] tone(String name, int seconds) {
        int rate = 16000, samples = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        double pitch = 220 + (name.hashCode() & 0xff);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return b.array();
    }

    /** The content type of an uploaded file, by its extension. */
    static String type(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
            case "gif":
            case "webp":
                return "image/" + ext;
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            default:
                return "application/octet-stream";
        }
    }
}
