/*
 * Runs a netty-socketio server on a free loopback port and checks SocketIoMethod against it. The
 * server's listeners put handshake parameters, received "ping" payloads and disconnecting uids on
 * static queues, which the tests poll with timeouts. Events forwarded to the script are read back
 * through AppActivityTest.script() as SocketModule.Event lines with a Base64 payload. The helpers
 * check these lines every 20 ms for up to 10 seconds. tearDown closes the client and empties the
 * queues, so each test starts disconnected.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketIoMethodTest {

    /**
     * The server's listeners fill these on their own threads, so tests wait with poll(timeout)
     * instead of reading at once and racing the server.
     */
    private static final BlockingQueue<String> handshakes = new LinkedBlockingQueue<>();
    /**
     * Payloads as the server decodes them with Object.class: JSON object text arrives as a Map,
     * while the array text sent by the second test arrives as a String.
     */
    private static final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private static final BlockingQueue<String> disconnects = new LinkedBlockingQueue<>();
    private static SocketIOServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 makes the OS choose a free port; the port number is read, then the socket is
        // closed before the server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                // Records "token/uid" from the handshake query string, so connect(url, "42",
                // "tok") yields "tok/42".
                handshakes.add(client.getHandshakeData().getSingleUrlParam("token") + "/"
                        + client.getHandshakeData().getSingleUrlParam("uid"));
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                // Only the uid is kept; the close test compares it with the uid it connected with.
                disconnects.add(client.getHandshakeData().getSingleUrlParam("uid"));
            }
        });
        // Every "ping" is recorded and answered: "first" and "second" each with an object, a
        // string and an array, then "end" as a marker that everything before it has been delivered.
        server.addEventListener("ping", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ack) {
                received.add(data);
                Map<String, Object> obj = new LinkedHashMap<>();
                obj.put("coins", 5);
                obj.put("name", "ann");
                for (String name : new String[] {"first", "second"}) {
                    client.sendEvent(name, obj);
                    client.sendEvent(name, "plain \"text\"");
                    client.sendEvent(name, Arrays.asList(1, 2));
                }
                client.sendEvent("end", "");
            }
        });
        server.start();
        url = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() {
        // Closing here, not in each test, keeps one test's connection from reaching the next,
        // whose first assertion may be that nothing is connected.
        SocketIoMethod.close();
        handshakes.clear();
        received.clear();
        disconnects.clear();
    }

    /** Waits (bounded) until the script has received {@code times} events called {@code name}. */
    private static List<String> awaitEvents(String name, int times) throws InterruptedException {
        // 500 rounds of 20 ms bound the wait at 10 s, and the loop stops early once enough lines
        // exist. The assert then fails with the event name if the count is short or too high.
        for (int i = 0; i < 500 && count(name) < times; i++) {
            Thread.sleep(20);
        }
        assertEquals(name, times, count(name));
        return AppActivityTest.script();
    }

    private static int count(String name) {
        int n = 0;
        for (String line : AppActivityTest.script()) {
            // The closing quote after the name is part of the prefix, so "first" does not also
            // count a line for an event such as "firstX".
            if (line.startsWith("SocketModule.Event(\"" + name + "\",")) {
                n++;
            }
        }
        return n;
    }

    private static void awaitConnected() throws InterruptedException {
        // Uses the same 10 s bound as awaitEvents; connected() is polled because connecting
        // completes on another thread.
        for (int i = 0; i < 500 && !SocketIoMethod.connected(); i++) {
            Thread.sleep(20);
        }
        assertTrue(SocketIoMethod.connected());
    }

    /** The decoded payload of a SocketModule.Event line for {@code name}. */
    private static String payload(String line, String name) throws Exception {
        String prefix = "SocketModule.Event(\"" + name + "\",\"";
        assertTrue(line, line.startsWith(prefix) && line.endsWith("\")"));
        // Strips the prefix and the trailing quote and parenthesis. For example,
        // SocketModule.Event("end","") leaves an empty Base64 string and so an empty payload.
        String base64 = line.substring(prefix.length(), line.length() - 2);
        return new String(android.util.Base64.decode(base64, android.util.Base64.NO_WRAP), "UTF-8");
    }

    @Test
    public void connectsWithTokenAndUidAndForwardsEventsRegisteredBeforeAndAfter() throws Exception {
        assertFalse(SocketIoMethod.connected());
        // "first" is registered before connecting and "second" after, so both paths of lisenEvent
        // must forward events.
        SocketIoMethod.lisenEvent("first");
        SocketIoMethod.connect(url, "42", "tok");
        assertEquals("tok/42", handshakes.poll(10, TimeUnit.SECONDS));
        awaitConnected();
        SocketIoMethod.lisenEvent("second");
        SocketIoMethod.send("ping", "{}");

        // Six lines are three "first" and three "second" events. "end" was never registered, so it
        // must not appear.
        List<String> lines = awaitEvents("second", 3);
        assertEquals(lines.toString(), 6, lines.size());
        for (int i = 0; i < 6; i++) {
            String name = i < 3 ? "first" : "second";
            // The position within each group of three picks the expected payload: 0 is the object,
            // 1 the string with its quotes kept raw, and 2 the list serialized as [1,2].
            if (i % 3 == 0) {
                JSONObject obj = new JSONObject(payload(lines.get(i), name));
                assertEquals(5, obj.getInt("coins"));
                assertEquals("ann", obj.getString("name"));
                assertEquals(2, obj.length());
            } else if (i % 3 == 1) {
                assertEquals("plain \"text\"", payload(lines.get(i), name));
            } else {
                assertEquals("[1,2]", payload(lines.get(i), name));
            }
        }
    }

    @Test
    public void sendKeepsJsonObjectsOrRawTextDuplicatesForwardOnceAndCloseDisconnects()
            throws Exception {
        // Registering "first" twice, and "end" again after connecting, must still forward each
        // event once: 3 "first" lines plus 1 "end" line make the 4 expected.
        SocketIoMethod.lisenEvent("first");
        SocketIoMethod.lisenEvent("first");
        SocketIoMethod.lisenEvent("end");
        SocketIoMethod.connect(url, "7", "t");
        awaitConnected();
        assertFalse(SocketIoMethod.disconnected());
        SocketIoMethod.lisenEvent("end");

        SocketIoMethod.send("ping", "{\"a\":1}");
        // JSON object text reaches the server as a Map, so the value 1 is read back by key.
        assertEquals(1, ((Map<?, ?>) received.poll(10, TimeUnit.SECONDS)).get("a"));
        List<String> lines = awaitEvents("end", 1);
        assertEquals(lines.toString(), 4, lines.size());
        assertEquals("", payload(lines.get(3), "end"));

        // Text that is not a JSON object is sent as a plain string. The second ping adds three
        // "first" lines and one "end" line, giving 8 in all.
        SocketIoMethod.send("ping", "[1,2]");
        assertEquals("[1,2]", received.poll(10, TimeUnit.SECONDS));
        assertEquals(8, awaitEvents("end", 2).size());

        SocketIoMethod.close();
        assertTrue(SocketIoMethod.disconnected());
        assertFalse(SocketIoMethod.connected());
        // The server sees the disconnect, and its queue holds the uid "7" used in connect.
        assertEquals("7", disconnects.poll(10, TimeUnit.SECONDS));
    }
}
