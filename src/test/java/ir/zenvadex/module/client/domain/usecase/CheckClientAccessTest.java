/*
 * Checks the SDK's client-access use case against the stub backend. A new installation registers
 * its stored UUID and gets a client token that the backend maps back to that UUID. The token is
 * reused while it is unexpired, and a new one is fetched once it has expired, without registering
 * again. An installation id the backend never saw gets no access and error code 401. Each test
 * resets the SDK singletons and reads the backend's installation and token maps.
 */
package ir.zenvadex.module.client.domain.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.StubServers.field;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import ir.zenvadex.Injection;
import ir.zenvadex.SdkReset;
import ir.zenvadex.data.source.local.LocalClientDataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckClientAccessTest {
    private Application app;
    private Map<String, Object> installations;
    private Map<String, String> clientTokens;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Object backend = SdkReset.initialize(app);
        installations = field(backend, "installations");
        clientTokens = field(backend, "clientTokens");
    }

    private CheckClientAccess.ResponseValue check() {
        // Runs the use case synchronously on the handler, so the backend maps and the local store
        // are up to date when it returns.
        return Injection.provideUseCaseHandler().executeSync(Injection.provideCheckClientAccess(app), new CheckClientAccess.RequestValues());
    }

    @Test
    public void newInstallationRegistersAtTheConfiguredBackendAndKeepsItsToken() {
        // Sizes are compared with the starting count, because the backend maps may already hold
        // entries from earlier tests.
        int installed = installations.size();
        assertTrue(check().isAccess());
        LocalClientDataSource stored = LocalClientDataSource.getInstance(app);
        assertEquals(installed + 1, installations.size());
        assertTrue(installations.containsKey(stored.getUUID()));
        assertEquals(stored.getUUID(), clientTokens.get(stored.getClientToken()));

        int tokens = clientTokens.size();
        assertTrue(check().isAccess());
        assertEquals("an unexpired token is reused", tokens, clientTokens.size());

        // An expiry one millisecond in the past forces a new token. That adds one token entry and
        // leaves the installation count unchanged.
        stored.setClientTokenExpire(System.currentTimeMillis() - 1);
        assertTrue(check().isAccess());
        assertEquals(tokens + 1, clientTokens.size());
        assertEquals(installed + 1, installations.size());
    }

    @Test
    public void installationTheBackendDoesNotKnowGetsNoToken() {
        LocalClientDataSource.getInstance(app).setUUID("never-registered");
        CheckClientAccess.ResponseValue result = check();
        assertEquals(false, result.isAccess());
        assertEquals(401, result.getError().getCode());
    }
}
