/*
 * Runs a loopback HTTP server that records the Content-Type and raw body of the request it
 * receives and always answers 200 with a fixed JSON envelope, then drives MyHttpUtils.send against
 * it and inspects what went over the wire. The send helper holds the test thread until a callback
 * has set reply. Each test therefore builds a MyHttpUtils, adds its parameters and calls send once
 * before it reads contentType and body. One test checks the URL-encoded form and its digest, the
 * other checks that a file switches the request to multipart.
 */
package com.fenvatix.patiread.net;

import android.os.Looper;

import com.fenvatix.patiread.utils.Md5;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A request from MyHttpUtils as a small HTTP server on this machine receives it. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpUtilsTest {
    /**
     * Names the form must start with, in this order; the digest test walks them by index, so
     * reordering them in MyHttpUtils breaks it.
     */
    private static final String[] COMMON = {"clientVersion", "clientSource", "apiVersion", "token", "userId", "sid",
            "t", "isUpgrade", "screen_width", "screen_height", "longitude", "latitude", "channelNum"};
    private HttpServer server;
    private String contentType;
    private byte[] body;
    private String reply;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which send reads back from getAddress(); a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's own thread and overwrites these fields on every
        // request, so only the latest request is kept.
        server.createContext("/", ex -> {
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = ex.getRequestBody().readAllBytes();
            byte[] out = "{\"header\":{\"code\":200,\"message\":\"\",\"userRole\":0},\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void send(MyHttpUtils utils) throws InterruptedException {
        utils.send(HttpRequest.HttpMethod.POST, "http://127.0.0.1:" + server.getAddress().getPort() + "/ptRead/detail",
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String response) {
                        reply = response;
                    }

                    @Override
                    public void fail(int status, String errorMsg) {
                        reply = "fail " + status;
                    }
                });
        // Waits at most 250 rounds of 20 ms, about five seconds, and idles the main looper each
        // round so callbacks posted to the main thread can run; if none arrives, reply stays null
        // and the test's first assertion fails.
        for (int i = 0; i < 250 && reply == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void formCarriesTheCommonParametersTheCallersPairsAndTheirDigest() throws Exception {
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("readtextId", "101");
        utils.addBodyParam("note", "秋天 & 冬天");
        send(utils);

        assertTrue(reply, reply.contains("\"code\":200"));
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        List<String[]> pairs = new ArrayList<>();
        // The body is split on & and each pair only on its first =, then decoded; the & inside the
        // note value arrives percent-encoded, so it does not split the pair.
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            pairs.add(new String[]{URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8")});
        }
        // The digest input is the key string, then every common name followed by its value, then
        // the caller's pairs in the order added, then the key string again; here that tail is
        // readtextId101note秋天 & 冬天.
        StringBuilder signed = new StringBuilder("YOUR_APP_SECRET_KEY");
        for (int i = 0; i < COMMON.length; i++) {
            assertEquals(COMMON[i], pairs.get(i)[0]);
            signed.append(pairs.get(i)[0]).append(pairs.get(i)[1]);
        }
        // Index 13 is just after the 13 common parameters (0 to 12), so the digest comes before
        // the caller's pairs at 14 and 15.
        assertEquals("digest", pairs.get(13)[0]);
        assertEquals("readtextId", pairs.get(14)[0]);
        assertEquals("秋天 & 冬天", pairs.get(15)[1]);
        signed.append("readtextId101note秋天 & 冬天YOUR_APP_SECRET_KEY");
        assertEquals(Md5.toMD5(signed.toString()), pairs.get(13)[1]);
    }

    @Test
    public void aFileParameterTurnsTheRequestIntoMultipart() throws Exception {
        File file = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PNGDATA".getBytes(StandardCharsets.US_ASCII));
        }
        MyHttpUtils utils = new MyHttpUtils();
        // Adding a file makes the request multipart; the text pair and the digest still travel as
        // parts of their own.
        utils.addImageRequestParams("cover", file, "image/png");
        utils.addBodyParam("readtextId", "101");
        send(utils);

        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        String text = new String(body, StandardCharsets.UTF_8);
        assertTrue(text.contains("name=\"cover\"; filename=\"" + file.getName() + "\""));
        assertTrue(text.contains("Content-Type: image/png"));
        assertTrue(text.contains("PNGDATA"));
        assertTrue(text.contains("name=\"readtextId\""));
        // A text part's value sits between the blank line that ends its headers and the CRLF
        // before the next boundary.
        assertTrue(text.contains("\r\n\r\n101\r\n"));
        assertTrue(text.contains("name=\"digest\""));
    }
}
