/*
 * Tests HiXORConsumeFile.execute. It XORs a file's bytes, all but the last 32, into a 256-byte
 * block and writes the block as upper-case hex into the body field named by DstFld. A missing file
 * must raise HiException.
 */
package com.brinofen.modext.atc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brinofen.common.util.HiByteUtil;
import com.brinofen.exception.HiException;
import com.brinofen.framework.HiRunner;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessageContext;

public class HiXORConsumeFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void xorsContentBlocksWithoutTheTail() throws Exception {
        // 600 content bytes are followed by a 32-byte tail. The tail is filled too but left out of
        // the expected value, so the assertion fails if the tail is ever folded in.
        byte[] data = new byte[600 + 32];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(data);
        byte[] expected = new byte[256];
        for (int i = 0; i < 600; i++)
            expected[i % 256] ^= data[i];
        File file = tmp.newFile();
        Files.write(file.toPath(), data);
        HiMessageContext ctx = HiRunner.context(HiETFFactory.createETF("<ROOT/>"));
        assertEquals(0, new HiXORConsumeFile().execute(args(file), ctx));
        assertEquals(HiByteUtil.byteArrayToHex(expected),
                ctx.getCurrentMsg().getETFBody().getChildValue("XOR"));
    }

    @Test(expected = HiException.class)
    public void missingFileThrows() throws Exception {
        new HiXORConsumeFile().execute(args(new File(tmp.getRoot(), "none")),
                HiRunner.context(HiETFFactory.createETF("<ROOT/>")));
    }

    private static HiATLParam args(File file) {
        HiATLParam args = new HiATLParam();
        args.put("filePath", file.getPath());
        args.put("DstFld", "XOR");
        return args;
    }
}
