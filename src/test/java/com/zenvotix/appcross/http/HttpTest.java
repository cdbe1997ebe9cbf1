/*
 * Starts a JDK HttpServer on the loopback interface before each test and sends it Http's get,
 * post, put, delete, download and upload calls. Every listener result is collected in got as
 * "result|status|code". The server's single handler picks its reply by path, records upload
 * bodies, and answers any unknown path with status 500. Requests finish off the test thread, so
 * each test waits on ends, which the action listener moves as each task starts and ends. While
 * waiting it idles the main looper so the posted callbacks can run.
 */
package com.zenvotix.appcross.http;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Http's calls against a local server, and HttpTask/HttpFileTask's code and result rules. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String base;
    /**
     * volatile because the server thread writes it and the test thread reads it.
     */
    private volatile String uploaded;
    private final List<String> got = new ArrayList<>();
    /**
     * Example: two tasks that both started and ended give 2 × (−1 + 2) = 2. A task that has
     * started but not yet ended lowers the total, so awaitEnds(n) cannot pass early.
     */
    private int ends; // each onHttpStart -1, each onHttpEnd +2: one per task that started and ended
    private final IHttpResponseListener listener = (result, status, code) -> got.add(result + "|" + status + "|" + code);
    private final IHttpActionListener action = new IHttpActionListener() {
        public void onHttpStart() { ends--; }
        public void onHttpEnd() { ends += 2; }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath(), out;
            // The "\\A" delimiter makes next() return the whole body at once. An empty body has no
            // token, which is why hasNext is checked first.
            Scanner in = new Scanner(ex.getRequestBody(), "ISO-8859-1").useDelimiter("\\A");
            String body = in.hasNext() ? in.next() : "";
            int status = 200;
            // /nocode has no code field and /bad has a nonzero code. /echo returns the method and
            // body with double quotes turned into single ones so the JSON stays valid. Any other
            // path gets status 500 even though its body says code 0.
            if (p.equals("/nocode")) out = "{\"result\":\"r\",\"message\":\"m\"}";
            else if (p.equals("/bad")) out = "{\"code\":\"7\",\"result\":\"r\"}";
            else if (p.equals("/file.bin")) out = "0123456789";
            else if (p.equals("/upload")) { uploaded = body; out = "{\"code\":\"0\",\"result\":\"saved\"}"; }
            else if (p.equals("/long")) out = "{\"code\":\"0\",\"result\":\"" + String.format("%2000s", "") + "\"}";
            else if (p.equals("/text")) out = "saved as text";
            else if (p.equals("/echo")) out = "{\"code\":\"0\",\"result\":\"" + ex.getRequestMethod() + " " + body.replace('"', '\'') + "\"}";
            else { status = 500; out = "{\"code\":\"0\",\"result\":\"boom\"}"; }
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, so it matches exactly what is written
            // next.
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getPostPutDeleteGiveTheResultOfCodeZero() throws Exception {
        // Each call is awaited before the next one starts, so results land in got in call order.
        Http.get(base + "/echo", listener, action);
        awaitEnds(1);
        Http.post(base + "/echo", "{\"a\":1}", listener, action);
        awaitEnds(2);
        Http.put(base + "/echo", "{\"b\":2}", listener, action);
        awaitEnds(3);
        Http.delete(base + "/echo", listener, action);
        awaitEnds(4);
        assertEquals(Arrays.asList("GET |SUCCESS|0", "POST {'a':1}|SUCCESS|0", "PUT {'b':2}|SUCCESS|0",
                "DELETE |SUCCESS|0"), got);
    }

    @Test
    public void aBodyWithoutCodeIsPassedRawAndOtherCodesOrFailuresReachNoListener() throws Exception {
        // All four calls run at once and only the total is awaited. Failing tasks still start and
        // end, which is how ends reaches 4.
        Http.get(base + "/nocode", listener, action);
        Http.get(base + "/bad", listener, action);
        Http.post(base + "/missing", "{}", listener, action);
        Http.download(base + "/missing", "/nowhere/", "x", listener, action);
        awaitEnds(4);
        // Only /nocode reaches the listener, passed raw with code null. Code 7, status 500 with
        // code 0, and a failed download into /nowhere/ never call it.
        assertEquals(Arrays.asList("{\"result\":\"r\",\"message\":\"m\"}|SUCCESS|null"), got);
    }

    @Test
    public void downloadSavesTheFileAndUploadSendsItAsMultipart() throws Exception {
        File dir = Files.createTempDirectory("http").toFile(), photo = new File(dir, "p.png");
        // The download creates the folder sub/, which does not exist yet, and reports null as its
        // result with no code.
        Http.download(base + "/file.bin", dir + "/sub/", "a.bin", listener, action);
        awaitEnds(1);
        assertEquals("0123456789", new String(Files.readAllBytes(new File(dir, "sub/a.bin").toPath()), StandardCharsets.UTF_8));
        Files.write(photo.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        Http.upload(base + "/upload", photo.getPath(), listener, action);
        awaitEnds(2);
        assertEquals(Arrays.asList("null|SUCCESS|null", "saved|SUCCESS|0"), got);
        // The multipart part is named head.png with type image/png whatever the local file is
        // called, and it ends with the ***** closing boundary.
        assertTrue(uploaded, uploaded.contains("filename=\"head.png\"\r\nContent-Type:image/png\r\n\r\nPNGDATA\r\n--*****--"));
    }

    @Test
    public void longAndNonJsonRepliesReachTheListenerWhole() throws Exception {
        File photo = Files.createTempFile("p", ".png").toFile();
        // A 2000-character result comes back unshortened. The plain-text reply is passed on whole
        // with code null, for upload and get alike.
        Http.upload(base + "/long", photo.getPath(), listener, action);
        awaitEnds(1);
        Http.upload(base + "/text", photo.getPath(), listener, action);
        awaitEnds(2);
        Http.get(base + "/text", listener, action);
        awaitEnds(3);
        assertEquals(Arrays.asList(String.format("%2000s", "") + "|SUCCESS|0", "saved as text|SUCCESS|null",
                "saved as text|SUCCESS|null"), got);
    }

    /**
     * Polls up to 250 rounds of 20 ms, about 5 s, idling the main looper each round. The final
     * assert fails on too many ends as well as too few.
     */
    private void awaitEnds(int n) throws InterruptedException {
        for (int i = 0; i < 250 && ends < n; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(n, ends);
    }
}
