/*
 * Computes the MD5 digest of a whole file named by the FIL_NM argument and stores it as a hex
 * string in the ETF field named by dstFld. The file is read into one array sized from File.length,
 * so its length must fit in an int.
 */
package com.brinofen.modext.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.common.util.HiByteUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class HiFileMD5 {

	/**
	 * Returns 0 when the digest field has been set and -1 when reading or hashing throws; a
	 * missing argument is left to getStringNotNull to report.
	 */
	public int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);

        String fileName = HiArgUtils.getStringNotNull(argsMap,"FIL_NM");
        String dstFld   = HiArgUtils.getStringNotNull(argsMap,"dstFld");
        File file = new File(fileName);
        byte[] fileBytes = new byte[(int) file.length()];
        try (FileInputStream fileIn = new FileInputStream(file)) {
            fileIn.read(fileBytes);

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(fileBytes);
            // The 16-byte digest becomes the hex string written to the message body; any exception
            // up to this point is logged and turned into -1 instead of being thrown.
            byte[] md5 = md.digest();
            String sigVal = HiByteUtil.byteArrayToHex(md5);
            root.setChildValue(dstFld, sigVal);
        } catch (Exception e) {
            log.error("ReadFile Exception:" + e);
            return -1;
        }

        return 0;
    }

}
