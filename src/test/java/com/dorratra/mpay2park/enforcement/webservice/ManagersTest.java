/*
 * Exercises the webservice request managers against LocalServer. Before each test, Config is given
 * the local server's host and port and the session token is set. Each manager reports to one
 * shared Delegate that records every callback in two lists, and Device.idleUntil waits for those
 * callbacks. The first tests cover the static query and form helpers of RequestManager and its
 * library counterpart. The rest check how login, acknowledge, session info, clear, ticket and zone
 * requests turn server answers into results or into the unknown_error string.
 */
package com.dorratra.mpay2park.enforcement.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorratra.mpay2park.enforcement.Device;
import com.dorratra.mpay2park.enforcement.LocalServer;
import com.dorratra.mpay2park.enforcement.R;
import com.dorratra.mpay2park.enforcement.data.ParkingZone;
import com.dorratra.mpay2park.enforcement.utils.Config;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private LocalServer server;
    private Context context;
    /**
     * Both lists keep every delegate call for the whole test, so tests can count calls and check
     * that a failure added no result.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final RequestManager.Delegate delegate = new RequestManager.Delegate() {
        @Override
        public void managerResult(HashMap<String, Object> resultValues) {
            // The map is copied, so later changes to the manager's map cannot alter what was
            // recorded; a null map is kept as null.
            results.add(resultValues == null ? null : new HashMap<>(resultValues));
        }

        @Override
        public void managerError(String error) {
            errors.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        context = RuntimeEnvironment.getApplication();
        URL url = new URL(server.url());
        // Managers created after this call send their requests to the local server, which lets the
        // tests read server.method, query and body.
        Config.setServerAddress(url.getHost(), Integer.toString(url.getPort()), context);
        // The token is reset on the shared Session for each test, so no earlier login leaks into
        // it.
        Session.getInstance().token = "t0";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HashMap<String, String> params(String... keysAndValues) {
        // A LinkedHashMap keeps insertion order, so params("token","ab","action","clear") hands
        // token to the helper first, and the first test can show that action is moved to the
        // front. An odd number of arguments fails with an index error on the last key.
        HashMap<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void getQueriesPutTheActionFirst() {
        assertEquals("action=clear&token=ab", RequestManager.getGetRequestFromParams(params("token", "ab", "action", "clear")));
        // Without an action key the helper returns an empty string rather than a query of the
        // other pairs, and null input gives the same.
        assertEquals("", RequestManager.getGetRequestFromParams(params("token", "ab")));
        assertEquals("", RequestManager.getGetRequestFromParams(null));
        // The library version matches the key case by case: Action with a capital A is left out,
        // and action=clear still leads.
        assertEquals("action=clear&token=ab", com.synerex.libs.sys.utils.webservice.RequestManager
                .getGetRequestFromParams(params("token", "ab", "Action", "x", "action", "clear")));
    }

    @Test
    public void postParamsAreNullWhenThereAreNone() {
        // Both versions give null when there is nothing to send: here for an empty map, in the
        // library version for null input.
        assertNull(RequestManager.getPostRequestFromParams(new HashMap<String, String>()));
        assertNull(com.synerex.libs.sys.utils.webservice.RequestManager.getPostRequestFromParams(null));
        List<NameValuePair> pairs = RequestManager.getPostRequestFromParams(params("zone_id", "11"));
        assertEquals("zone_id", pairs.get(0).getName());
        assertEquals("11", pairs.get(0).getValue());
    }

    @Test
    public void theTextNullReadsAsEmpty() {
        // The text NULL and Null and a null reference all become an empty string, while other text
        // passes through unchanged.
        assertEquals("", RequestManager.detectNullInterpretation("NULL"));
        assertEquals("", RequestManager.detectNullInterpretation(null));
        assertEquals("IL", RequestManager.detectNullInterpretation("IL"));
        assertEquals("", com.synerex.libs.sys.utils.webservice.RequestManager.detectNullInterpretation("Null"));
    }

    /**
     * Waits for the first callback of either kind. The lists are not cleared within a test, so a
     * later login in the same test needs its own wait on a count.
     */
    private void login() {
        LoginManager loginManager = new LoginManager(context);
        loginManager.setDelegate(delegate);
        loginManager.request(params("login", "officer", "password", "secret"));
        Device.idleUntil(() -> results.size() + errors.size() > 0);
    }

    @Test
    public void loginReportsTheUserAndTicketing() {
        // Here result is a number, phone_number is the text null and enable_ticketing is a string;
        // the assertions show these become an empty string and Boolean.TRUE.
        server.answer = "{\"result\":1,\"error\":\"\",\"token\":\"t1\",\"firstname\":\"Alex\",\"organization_id\":\"7\","
                + "\"phone_number\":\"null\",\"company_info\":{\"enable_ticketing\":\"true\"}}";
        login();
        // Login goes as a form POST with no query string, and the manager adds mode=enforcement to
        // the fields it was given.
        assertEquals("POST", server.method);
        assertNull(server.query);
        assertTrue(server.body.contains("password=secret"));
        assertTrue(server.body.contains("mode=enforcement"));
        HashMap<?, ?> result = (HashMap<?, ?>) results.get(0);
        assertEquals("t1", result.get("token"));
        assertEquals("7", result.get("organization_id"));
        assertEquals("", result.get("phone_number"));
        assertEquals(Boolean.TRUE, result.get("enable_ticketing"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void loginPassesShortErrorsAndReplacesLongOnes() {
        server.answer = "{\"result\":\"0\",\"error\":\"Wrong login or password\"}";
        login();
        // The first error text is short and is passed through; this one is 500 characters long and
        // must be replaced by unknown_error.
        server.answer = "{\"result\":\"0\",\"error\":\"" + "x".repeat(500) + "\"}";
        login();
        // login's own wait is already met by the first error, so this wait is needed to see the
        // second one.
        assertTrue(Device.idleUntil(() -> errors.size() == 2));
        assertEquals("Wrong login or password", errors.get(0));
        assertEquals(context.getString(R.string.unknown_error), errors.get(1));
        assertTrue(results.isEmpty());
    }

    @Test
    public void anEmptyLoginAnswerIsAnUnknownError() {
        // An empty body is also reported as unknown_error and gives no result.
        server.answer = "";
        login();
        assertEquals(context.getString(R.string.unknown_error), errors.get(0));
    }

    @Test
    public void aBadAcknowledgeAnswerDoesNotRepeatTheLastResult() {
        AcknowledgeManager acknowledgeManager = new AcknowledgeManager(context);
        acknowledgeManager.setDelegate(delegate);
        // With result given as the string 1, the manager reports acknowledge as Boolean.TRUE.
        server.answer = "{\"result\":\"1\",\"error\":\"\"}";
        acknowledgeManager.request(params("zone_id", "12", "license_state", "IN", "license_number", "MKT200"));
        Device.idleUntil(() -> results.size() == 1);
        assertEquals(Boolean.TRUE, ((HashMap<?, ?>) results.get(0)).get("acknowledge"));
        assertTrue(server.body.contains("action=acknowledge"));
        // After a good answer, an unreadable one must give an error and leave exactly one result,
        // so the earlier result is not sent again.
        server.answer = "<html>Bad gateway</html>";
        acknowledgeManager.request(params("zone_id", "12", "license_state", "IN", "license_number", "MKT200"));
        assertTrue(Device.idleUntil(() -> errors.size() == 1));
        assertEquals(context.getString(R.string.unknown_error), errors.get(0));
        assertEquals(1, results.size());
    }

    @Test
    public void unreadableAndBareFailedAnswersAreErrors() {
        String unknown = context.getString(R.string.unknown_error);
        // The one unreadable answer serves login, session info and clear. Each gives
        // unknown_error, and errors.size() counts across all the calls, so 2 covers login and
        // session info.
        server.answer = "<html>Bad gateway</html>";
        login();
        ParkingSessionInfoManager info = new ParkingSessionInfoManager(context);
        info.setDelegate(delegate);
        info.request(params("parking_session", "501"));
        assertTrue(Device.idleUntil(() -> errors.size() == 2));
        ParkingSpaceClearManager clear = new ParkingSpaceClearManager(context);
        clear.setDelegate(delegate);
        clear.request(params("parking_session", "501"));
        assertTrue(Device.idleUntil(() -> errors.size() == 3));
        PrintTicketManager tickets = new PrintTicketManager(context);
        tickets.setDelegate(delegate);
        // A failed result with no error text also gives unknown_error.
        server.answer = "{\"result\":\"0\"}";
        tickets.request(params("parking_session", "501"), PrintTicketManager.ACTION_TICKET);
        assertTrue(Device.idleUntil(() -> errors.size() == 4));
        // A session-info answer whose start time cannot be read is also an error, making five
        // unknown_error strings in all.
        server.answer = "{\"result\":\"1\",\"parking_session_info\":{\"started_at_utc\":\"soon\"}}";
        tickets.request(params("parking_session", "501"), PrintTicketManager.ACTION_P_SESSION_INFO);
        assertTrue(Device.idleUntil(() -> errors.size() == 5));
        assertEquals(Collections.nCopies(5, unknown), errors);
        assertTrue(results.isEmpty());
    }

    @Test
    public void aZonesAnswerLeftAfterDestroyReportsNothing() {
        ParkingZonesUpdater updater = new ParkingZonesUpdater(context);
        updater.setDelegate(new ParkingZonesUpdater.Delegate() {
            @Override
            public void updaterResult(List<ParkingZone> parkingZones) {
                results.add(parkingZones);
            }

            @Override
            public void updaterError(String error) {
                errors.add(error);
            }
        });
        server.answer = "<html>Bad gateway</html>";
        // The updater is run and destroyed before the main looper is idled, so an error still
        // waiting on that looper must not reach the delegate.
        updater.run();
        updater.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(errors.isEmpty());
    }
}
