/*
 * Tests what the application does when started: the key-value store gets its context, push setup
 * stores a register id, a stored token is refreshed, and the token-expired error code logs out.
 */
package com.belvotia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belvotia.base.net.APIErrorCode;
import com.belvotia.base.util.ErrorHandler;
import com.belvotia.base.util.KeyValueStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** App start: LediApplication.onCreate as the manifest runs it. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startSetsUpStoreAndPush() {
        assertTrue(app() instanceof LediApplication);
        assertNotNull(KeyValueStore.getContext());
        // Push setup fetches the register id once and keeps it.
        waitFor(() -> KeyValueStore.getString("key_register_id") != null);
        assertFalse(KeyValueStore.isLoggedIn());
    }

    @Test
    public void startWhenLoggedInRefreshesTheToken() {
        String old = server.tokenFor("10001");
        KeyValueStore.putString("user_token", old);
        server.advanceClock(5);
        // A new process start: the application runs onCreate again.
        EventBus.getDefault().unregister(app());
        app().onCreate();
        // The token counts as refreshed only once a different, still valid value is stored.
        waitFor(() -> !old.equals(KeyValueStore.getString("user_token")));
        assertTrue(server.isTokenValid(KeyValueStore.getString("user_token")));
        assertEquals("10001", KeyValueStore.getStringCompat("user_uid"));
    }

    @Test
    public void expiredTokenLogsOut() {
        loginAs("10001");
        assertTrue(KeyValueStore.isLoggedIn());
        // The logout this triggers is awaited, not checked at once.
        ErrorHandler.handleError(APIErrorCode.TOKEN_EXPIRED, "token expired");
        waitFor(() -> !KeyValueStore.isLoggedIn());
        assertNotEquals("10001", KeyValueStore.getStringCompat("user_uid"));
    }
}
