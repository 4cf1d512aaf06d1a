/*
 * Tests HiSwitchDsForQryTxn.SwitchDsForQryTxn against two in-memory H2 databases, each built from
 * the classpath script PUBTTXIF.sql and registered as a data source through a ds.NAME system
 * property. The method takes the transaction code from TXN_CD, or from GWA.TX_CD when TXN_CD is
 * empty, and writes the type it finds into TX_TYP. A NAME argument on one call decides which data
 * source the next lookup uses. The first test keeps one context across its calls so that this
 * switch carries over. The second test gives each case a fresh context, which starts on the
 * default data source.
 */
package com.brinofen.modext.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brinofen.exception.HiException;
import com.brinofen.framework.HiRunner;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessageContext;

public class HiSwitchDsForQryTxnTest {

    @BeforeClass
    public static void databases() throws Exception {
        // Each pair is a transaction code and its type, as the assertions read them. The default
        // database knows 100001 and 200001 and QRY knows only 300001, so the codes that are found
        // show which database answered.
        db("default", "('100001', '01'), ('200001', '02')");
        db("QRY", "('300001', '01')");
    }

    private static void db(String name, String rows) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after this setup connection
        // closes, so the code under test can open it again by the same URL.
        String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
        // The HiDataBaseUtil used by the context resolves data source NAME from this ds.NAME
        // property.
        System.setProperty("ds." + name, url);
        try (Connection c = DriverManager.getConnection(url)) {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:/PUBTTXIF.sql'");
            c.createStatement().execute("INSERT INTO PUBTTXIF VALUES " + rows);
        }
    }

    private static HiETF run(HiMessageContext ctx, String xml, String name) throws Exception {
        HiATLParam args = new HiATLParam();
        if (name != null)
            args.put("NAME", name);
        ctx.getCurrentMsg().setBody(HiETFFactory.createETF(xml));
        // Every successful call must return 0; the failing cases show up as HiException instead.
        assertEquals(0, new HiSwitchDsForQryTxn().SwitchDsForQryTxn(args, ctx));
        return ctx.getCurrentMsg().getETFBody();
    }

    @Test
    public void looksUpTypeAndSwitchesToNameAndBack() throws Exception {
        HiMessageContext ctx = HiRunner.context(null);
        assertEquals("01", run(ctx, "<ROOT><TXN_CD>100001</TXN_CD></ROOT>", "QRY").getChildValue("TX_TYP"));
        // 300001 is only in QRY's database; its type 01 without NAME switches back.
        assertEquals("01", run(ctx, "<ROOT><TXN_CD/><GWA><TX_CD>300001</TX_CD></GWA></ROOT>", null)
                .getChildValue("TX_TYP"));
        // 200001 exists only in the default database, so finding it shows that the lookup went
        // back there after the call without NAME.
        assertEquals("02", run(ctx, "<ROOT><TXN_CD>200001</TXN_CD></ROOT>", null).getChildValue("TX_TYP"));
    }

    @Test
    public void missingOrUnknownCodeFails() throws Exception {
        // Each case pairs a body with the bracketed code expected in the first 8 characters of the
        // message. A body with no code gives 220026. Code 300001, looked up in the default
        // database where it is absent, gives 220040.
        String[][] cases = { { "<ROOT><GWA/></ROOT>", "[220026]" },
                { "<ROOT><TXN_CD>300001</TXN_CD></ROOT>", "[220040]" } };
        for (String[] c : cases) {
            try {
                run(HiRunner.context(null), c[0], null);
                fail(c[0]);
            } catch (HiException e) {
                assertEquals(c[1], e.getMessage().substring(0, 8));
            }
        }
    }
}
