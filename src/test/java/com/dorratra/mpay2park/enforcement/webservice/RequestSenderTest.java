/*
 * Checks RequestSender against LocalServer: how GET queries and form or raw POST bodies reach the
 * server, how HTTP and connection failures reach requestSenderError, and on which thread
 * requestSenderResult runs for a synchronous and an asynchronous sender. The delegate stores the
 * last answer, the last error and the thread that delivered the answer, and the tests read these
 * fields afterwards.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dorratra.mpay2park.enforcement.Device;
import com.dorratra.mpay2park.enforcement.LocalServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {
    private LocalServer server;
    private String result;
    private String error;
    private Thread resultThread;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // A default successful answer, which a test may change before sending.
        server.answer = "{\"result\":\"1\"}";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RequestSender sender(boolean async, String url) {
        // The boolean picks the mode: false answers on the calling thread and true on the main
        // thread, as the tests show.
        RequestSender sender = new RequestSender(RuntimeEnvironment.getApplication(), async);
        sender.setUrl(url);
        sender.setDelegate(new RequestSender.Delegate() {
            @Override
            public void requestSenderResult(String answer) {
                result = answer;
                resultThread = Thread.currentThread();
            }

            @Override
            public void requestSenderError(String message) {
                error = message;
            }
        });
        return sender;
    }

    @Test
    public void getSendsTheQueryWithSpacesEncodedAndAnswersOnTheCallingThread() {
        // The query holds a space, and the test expects the server to receive that same text back
        // in one piece, with the space encoded on the way.
        sender(false, server.url()).sendGetRequest("action=ilpt&datetime=2026-01-02 03:04:05");
        assertEquals("GET", server.method);
        assertEquals("action=ilpt&datetime=2026-01-02 03:04:05", server.query);
        assertEquals("{\"result\":\"1\"}", result);
        // A synchronous sender calls requestSenderResult before sendGetRequest returns, on the
        // test's own thread.
        assertEquals(Thread.currentThread(), resultThread);
    }

    @Test
    public void postSendsTheFormEncodedPairs() {
        List<NameValuePair> pairs = Arrays.<NameValuePair>asList(new BasicNameValuePair("action", "ticket"),
                new BasicNameValuePair("comments", "a&b c"));
        sender(false, server.url()).sendPostRequest(pairs);
        assertEquals("POST", server.method);
        assertEquals("application/x-www-form-urlencoded", server.contentType);
        // Form encoding turns & into %26 and the space into +, so the comments value cannot split
        // into a second pair.
        assertEquals("action=ticket&comments=a%26b+c", server.body);
    }

    @Test
    public void anEntityInTheBodyIsSentRaw() {
        RequestSender sender = sender(false, server.url());
        // With this flag set, the value of the single pair named body is sent as the whole body
        // with an XML content type, not as form fields.
        sender.setEntityInBodyHttpPost(true);
        sender.sendPostRequest(Collections.<NameValuePair>singletonList(new BasicNameValuePair("body", "<soap:Envelope/>")));
        assertEquals("<soap:Envelope/>", server.body);
        assertTrue(server.contentType.startsWith("text/xml"));
    }

    @Test
    public void failuresReachTheErrorPath() {
        // A 500 status gives a message naming the code and no result, while a refused connection
        // on port 1 gives ERROR_NO_INTRENET, so the two failures can be told apart.
        server.status = 500;
        sender(false, server.url()).sendGetRequest("action=login");
        assertNull(result);
        assertEquals("Server error: HTTP 500", error);
        sender(false, "http://127.0.0.1:1/").sendGetRequest("action=login");
        assertEquals(RequestSender.ERROR_NO_INTRENET, error);
    }

    @Test
    public void anAsyncSenderAnswersOnTheMainThread() {
        RequestSender sender = sender(true, server.url());
        sender.sendGetRequest("action=login");
        // The async sender returns at once, so the test idles until the main looper delivers the
        // answer, then checks that isBusy is back to false.
        assertTrue(Device.idleUntil(() -> result != null));
        assertEquals(Looper.getMainLooper().getThread(), resultThread);
        assertFalse(sender.isBusy());
    }
}
