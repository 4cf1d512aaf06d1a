/*
 * Checks that HiFileMD5.execute writes the MD5 digest of the file named by FIL_NM, in upper-case
 * hex, into the body field named by dstFld and returns 0. It also checks that a path to a file
 * that does not exist makes execute return -1.
 */
package com.brinofen.modext.atc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brinofen.framework.HiRunner;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessageContext;

public class HiFileMD5Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5OfFileLandsInDstFldAndMissingFileGivesMinusOne() throws Exception {
        File file = tmp.newFile();
        // Writes exactly three UTF-8 bytes with no line ending, so the expected value below is the
        // MD5 of those three bytes only.
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        HiATLParam args = new HiATLParam();
        args.put("FIL_NM", file.getPath());
        args.put("dstFld", "SIG");
        HiMessageContext ctx = HiRunner.context(HiETFFactory.createETF("<ROOT/>"));
        assertEquals(0, new HiFileMD5().execute(args, ctx));
        assertEquals("900150983CD24FB0D6963F7D28E17F72",
                ctx.getCurrentMsg().getETFBody().getChildValue("SIG"));

        // Reuses the same args and context and changes only the path, to a name under the
        // temporary folder that was never created.
        args.put("FIL_NM", new File(tmp.getRoot(), "none").getPath());
        assertEquals(-1, new HiFileMD5().execute(args, ctx));
    }
}
