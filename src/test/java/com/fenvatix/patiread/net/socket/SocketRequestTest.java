/*
 * Builds messages with SocketRequest's static factories and reads them back the way the receiving
 * side does: the frame from wholeRequest, the event name in the header and the arguments in the
 * body.
 */
package com.fenvatix.patiread.net.socket;

import com.fenvatix.patiread.json.JsonObject;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * SocketRequest's messages as Client and SocketResponse read them.
 */
public class SocketRequestTest {

    /** The frame decoding of Client.receive. */
    private static String unframe(byte[] buf) {
        // The first four bytes are a little-endian length that counts two bytes more than the
        // message, which starts at offset 6; bytes 4 and 5 are not read.
        int length = (buf[0] & 0xff) | ((buf[1] & 0xff) << 8) | ((buf[2] & 0xff) << 16) | ((buf[3] & 0xff) << 24);
        return new String(buf, 6, length - 2, StandardCharsets.UTF_8);
    }

    private static String event(JsonObject request) {
        // Going through toString and parse checks the serialized text, not just the object in
        // memory.
        return JsonObject.parse(request.toString()).getJsonObject("header").getString("event");
    }

    @Test
    public void aFrameDecodesBackAsClientReceiveReadsIt() {
        String message = SocketRequest.requestPKReportScore("pk-12", "87.5").toString();
        byte[] frame = SocketRequest.wholeRequest(message);

        // The frame is six header bytes plus the message's UTF-8 byte count; a 40-byte message,
        // for example, gives 46 bytes and a length field of 42.
        assertEquals(6 + message.getBytes(StandardCharsets.UTF_8).length, frame.length);
        assertEquals(message, unframe(frame));
        assertEquals("87.5", JsonObject.parse(unframe(frame)).getJsonObject("body").getString("score"));
    }

    @Test
    public void eachEventIsTheNameSocketResponseClearsOnItsAck() {
        assertEquals("user_online", event(SocketRequest.requestUserOnline("t")));
        assertEquals("user_heartbeat", event(SocketRequest.requestUserHeartbeat()));
        assertEquals("pk_launch", event(SocketRequest.requestPKLaunch("5")));
        assertEquals("pk_confirm", event(SocketRequest.requestPKConfirm("p", "1")));
        assertEquals("pk_report_score", event(SocketRequest.requestPKReportScore("p", "1")));
    }

    @Test
    public void theBodyCarriesTheArgumentsUnderTheReplyKeys() {
        JsonObject confirm = SocketRequest.requestPKConfirm("pk-3", "0").getJsonObject("body");
        JsonObject launch = SocketRequest.requestPKLaunch("lesson-8").getJsonObject("body");
        JsonObject online = SocketRequest.requestUserOnline("tk").getJsonObject("body");

        assertEquals("pk-3", confirm.getString("pk_id"));
        assertEquals("0", confirm.getString("confirm_status"));
        assertEquals("lesson-8", launch.getString("readtext_id"));
        assertEquals("tk", online.getString("ticket"));
    }
}
