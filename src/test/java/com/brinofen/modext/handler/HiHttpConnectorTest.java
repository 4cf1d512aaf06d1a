/*
 * Tests the HiHttpConnector handler against a local JDK HttpServer. The server answers any request
 * with the posted text upper-cased and wrapped in REPLY, and with status 500 when the path is
 * /fail. HiRunner builds the handler and passes it the url and timeOut settings through its
 * setters, then the handler processes a context whose body is the bytes of hello. On success the
 * reply becomes the body and head item SCH becomes rp. An error status and a port where nothing
 * listens each raise HiException with their own code.
 */
package com.brinofen.modext.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brinofen.exception.HiException;
import com.brinofen.framework.HiRunner;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;
import com.sun.net.httpserver.HttpServer;

public class HiHttpConnectorTest {
    private static HttpServer server;

    /** Replies with the posted text upper-cased; under /fail with status 500. */
    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port; the tests read it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream posted = new ByteArrayOutputStream();
            // Reads the whole request body before answering, so the reply can echo it.
            for (int b; (b = in.read()) >= 0;)
                posted.write(b);
            byte[] reply = ("<REPLY>" + posted.toString("UTF-8").toUpperCase() + "</REPLY>").getBytes("UTF-8");
            // Passing the length up front makes the server send the reply with a fixed
            // Content-Length.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static HiMessageContext post(String url) throws Exception {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("url", url);
        // HiRunner passes timeOut to the handler's setTimeOut, converted to an int when that
        // setter takes an int.
        settings.put("timeOut", "5");
        HiMessageContext ctx = HiRunner.context(new HiByteBuffer("hello".getBytes("UTF-8")));
        HiRunner.handler(HiHttpConnector.class, settings).process(ctx);
        return ctx;
    }

    @Test
    public void replyBecomesTheBody() throws Exception {
        HiMessageContext ctx = post("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
        assertEquals("<REPLY>HELLO</REPLY>", ctx.getCurrentMsg().getBody().toString());
        assertEquals("rp", ctx.getCurrentMsg().getHeadItem("SCH"));
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // Opens a socket on a free port and closes it at once, so nothing listens on that port and
        // the connection attempt fails.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        free.close();
        // In the 500 case the expected message is the code followed by the reply text, so the
        // handler reads the reply even on an error status. Only as many leading characters as each
        // expectation holds are compared.
        String[][] cases = {
                { "http://127.0.0.1:" + server.getAddress().getPort() + "/fail", "[231207] <REPLY>HELLO</REPLY>" },
                { "http://127.0.0.1:" + free.getLocalPort() + "/", "[231205]" } };
        for (String[] c : cases) {
            try {
                post(c[0]);
                fail(c[0]);
            } catch (HiException e) {
                assertEquals(c[1], e.getMessage().substring(0, c[1].length()));
            }
        }
    }
}
