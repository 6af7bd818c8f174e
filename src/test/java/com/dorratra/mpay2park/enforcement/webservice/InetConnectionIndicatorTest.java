/*
 * Drives InetConnectionIndicator by hand: each call to run performs one check against a URL that
 * either answers from LocalServer or refuses the connection, and the tests then read the resulting
 * colour. The expected colours show that the indicator looks at the recent run of checks, not only
 * the last one, and keeps that history across calls within a test.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import static org.junit.Assert.assertEquals;

import com.dorratra.mpay2park.enforcement.LocalServer;
import com.dorratra.mpay2park.enforcement.webservice.InetConnectionIndicator.EConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InetConnectionIndicatorTest {
    private LocalServer server;
    private InetConnectionIndicator indicator;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        indicator = new InetConnectionIndicator(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a check per letter: o answers 200, x does not answer. */
    private EConnectionStatus checks(String results) {
        for (char result : results.toCharArray()) {
            // Nothing listens on loopback port 1, so that check fails to connect.
            indicator.setUrlStr(result == 'o' ? server.url() : "http://127.0.0.1:1/");
            indicator.run();
        }
        return indicator.geteConnectionStatus();
    }

    @Test
    public void fiveAnswersInARowAreGreen() {
        // Four successes in a row still give YELLOW; the fifth turns it GREEN.
        assertEquals(EConnectionStatus.YELLOW, checks("oooo"));
        assertEquals(EConnectionStatus.GREEN, checks("o"));
    }

    @Test
    public void theLastThreeChecksFailingIsRed() {
        // Three failures after two successes give RED, and two new successes then lift it only to
        // YELLOW, not back to GREEN.
        assertEquals(EConnectionStatus.RED, checks("ooxxx"));
        assertEquals(EConnectionStatus.YELLOW, checks("oo"));
    }
}
