package net.obmevia.aws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import api.client.ApiProxyHandler;
import api.model.ServiceStatus;

import com.brireria.ascapi.common.config.AscApiConfig;
import com.zallenor.asuswebstorage.api.ServiceGatewayVersionCoroutine;
import com.zallenor.asuswebstorage.utility.AppPreferences;

import java.net.ServerSocket;
import java.util.HashMap;

import localcloud.LocalCloudServer;

import net.obmevia.aws.api.entity.ServiceGatewayVersionResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import net.obmevia.aws.api.helper.ServiceGatewayVersionHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Issue B: both transports reach the local cloud service through cloud.server, and fail as their callers expect. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server; Robolectric's Conscrypt cannot
public class ServiceCallsTest {
    private static final String GATEWAY = "servicegateway.local/sg";
    private static LocalCloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalCloudServer.start(0);
        server.configureClient();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ServiceHosts.PROPERTY);
    }

    private static ApiConfig gatewayConfig() {
        ApiConfig config = new ApiConfig();
        config.ServiceGateway = GATEWAY;
        return config;
    }

    @Test
    public void helperReadsTheGatewayVersion() {
        ServiceGatewayVersionResponse response =
                (ServiceGatewayVersionResponse) new ServiceGatewayVersionHelper().process(gatewayConfig());
        assertEquals(0, response.getStatus());
        assertEquals("2.0.0", response.getVersion());
    }

    @Test
    public void annotationClientStoresTheGatewayVersion() throws Exception {
        AscApiConfig.setSgHostList(GATEWAY);
        Context context = RuntimeEnvironment.getApplication();
        new ServiceGatewayVersionCoroutine().callApi(context);
        for (int i = 0; i < 100 && AppPreferences.getServerVersion(context).isEmpty(); i++) Thread.sleep(100);
        assertEquals("2.0.0", AppPreferences.getServerVersion(context));
    }

    @Test
    public void errorStatusBecomesTheTypedException() {
        try {
            new GetAccountInfoHelper("nobody@example.com", "no-such-token").process(gatewayConfig());
            fail("status 2 must throw");
        } catch (AAAException e) {
            assertEquals(2, e.status);
        }
    }

    @Test
    public void unreachableServerFailsWithStatus999() throws Exception {
        String running = System.getProperty(ServiceHosts.PROPERTY);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServiceHosts.PROPERTY, "127.0.0.1:" + closedPort);
        try {
            try {
                new ServiceGatewayVersionHelper().process(gatewayConfig());
                fail("an unreachable host must throw");
            } catch (HttpException e) {
                assertEquals(999, e.status);
            }
            // the annotation client tries 4 times, moving to the next gateway after each failure
            AscApiConfig.setSgHostList("a.example/sg@@b.example/sg@@c.example/sg");
            ServiceStatus reply = ApiProxyHandler.INSTANCE.getApiInterface().serviceGatewayVersion(new HashMap<>());
            assertEquals(999, reply.getStatus());
            assertEquals("b.example/sg", AscApiConfig.INSTANCE.getSgHost());
        } finally {
            System.setProperty(ServiceHosts.PROPERTY, running);
        }
    }
}
