/*
 * Tests the HiNciicClient handler against the NciicServer SOAP service, which one free port serves
 * for the whole class. The handler reads a license file at app/cert/NCIIC.txt under the work
 * directory given by hi.workdir. It sends the body's ROWS to the service and puts the ROWS of the
 * reply back into the body, after the other fields, and sets head item SCH to rp. The tests also
 * check the error codes for a body without ROWS and for a work directory without a license. They
 * check that a GBK body keeps its non-ASCII text and that the license file is not left open.
 */
package com.brinofen.modext.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Server;

import com.brinofen.exception.HiException;
import com.brinofen.framework.HiRunner;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;

import nciic.NciicServer;

public class HiNciicClientTest {
    @ClassRule
    public static TemporaryFolder workDir = new TemporaryFolder();
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes a free port; check reads the actual port back from the first connector.
        server = NciicServer.start(0);
        File license = new File(workDir.getRoot(), "app/cert/NCIIC.txt");
        license.getParentFile().mkdirs();
        // The service does not judge the license code, so any content works once the file exists
        // at that path.
        Files.write(license.toPath(), "LICENSE-1\n".getBytes("UTF-8"));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HiMessageContext check(String workDirectory, String xml, String encoding) throws Exception {
        // Sets the work directory before the handler is built and told of the server start, so
        // whatever reads it during setup or processing sees this call's value.
        System.setProperty("hi.workdir", workDirectory);
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("serviceUrl", "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort()
                + "/nciic_ws/services/");
        settings.put("encoding", encoding);
        // The body bytes are encoded in the same charset that is handed to the handler as its
        // encoding setting, so a charset other than UTF-8 tests how the handler decodes the body.
        HiMessageContext ctx = HiRunner.context(new HiByteBuffer(xml.getBytes(encoding)));
        HiRunner.handler(HiNciicClient.class, settings).process(ctx);
        return ctx;
    }

    @Test
    public void replyTakesThePlaceOfRows() throws Exception {
        // The three rows cover the three answers of the service: an ID whose name matches, an ID
        // with a different name, and an ID that is not in its records.
        HiMessageContext ctx = check(workDir.getRoot().getPath(), "<ROOT><ROWS>"
                + "<ROW><ID>110101199001011234</ID><NAME>ZHANG SAN</NAME></ROW>"
                + "<ROW><ID>310101198505052345</ID><NAME>WANG WU</NAME></ROW>"
                + "<ROW><ID>1</ID><NAME>X</NAME></ROW></ROWS><SBM>B1</SBM></ROOT>", "UTF-8");
        // The NAME fields are gone and ROWS now follows SBM, which shows that the reply's ROWS
        // replaced the old ones and were appended at the end of the body.
        assertEquals("<ROOT><SBM>B1</SBM><ROWS>"
                + "<ROW><ID>110101199001011234</ID><RESULT>MATCH</RESULT></ROW>"
                + "<ROW><ID>310101198505052345</ID><RESULT>NO_MATCH</RESULT></ROW>"
                + "<ROW><ID>1</ID><RESULT>NOT_FOUND</RESULT></ROW></ROWS></ROOT>",
                ctx.getCurrentMsg().getBody().toString());
        assertEquals("rp", ctx.getCurrentMsg().getHeadItem("SCH"));
    }

    @Test
    public void missingRowsOrLicenseGiveTheirCodes() throws Exception {
        String rows = "<ROOT><ROWS><ROW><ID>1</ID><NAME>X</NAME></ROW></ROWS></ROOT>";
        // A body without ROWS gives 241194 even though a license exists. A fresh empty folder as
        // the work directory has no license file and gives 213188.
        String[][] cases = { { workDir.getRoot().getPath(), "<ROOT><SBM>B1</SBM></ROOT>", "[241194]" },
                { workDir.newFolder().getPath(), rows, "[213188]" } };
        for (String[] c : cases) {
            try {
                check(c[0], c[1], "UTF-8");
                fail(c[2]);
            } catch (HiException e) {
                assertEquals(c[2], e.getMessage().substring(0, 8));
            }
        }
    }

    @Test
    public void bodyIsReadInItsEncodingAndLicenseIsClosed() throws Exception {
        HiMessageContext ctx = check(workDir.getRoot().getPath(),
                "<ROOT><MEMO>\u5f20\u4e09</MEMO><ROWS><ROW><ID>1</ID><NAME>X</NAME></ROW></ROWS></ROOT>", "GBK");
        // The MEMO field was sent as GBK bytes and must come back as the same two characters,
        // which would fail if the handler decoded the body in another charset.
        assertTrue(ctx.getCurrentMsg().getBody().toString().startsWith("<ROOT><MEMO>\u5f20\u4e09</MEMO>"));
        File license = new File(workDir.getRoot(), "app/cert/NCIIC.txt").getCanonicalFile();
        // Lists the file descriptors open in this process through /proc/self/fd, which exists on
        // Linux, and fails if any of them points at the license file. This means the handler must
        // close the file after reading it.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(license, fd.getCanonicalFile());
    }
}
