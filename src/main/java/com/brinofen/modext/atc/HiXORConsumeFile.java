/*
 * Folds a file, excluding its last 32 bytes, into a 256-byte XOR checksum and stores it as a hex
 * string in the ETF field named by DstFld. execute reads the content in 256-byte blocks through
 * readFully, zero-pads a short final block with cleanCache, and XORs each block into the running
 * result in place with xor. toBinStr and main only print a bit-level demonstration of xor.
 */
package com.brinofen.modext.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.common.util.HiByteUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HiXORConsumeFile {

	private static final String ARG_FILE_PATH = "filePath";
	private static final String ARG_DST_FLD = "DstFld";
	private static final int BLOCK_SIZE = 256;

	/**
	 * Set again on every execute call from the current message, so one instance shares this field
	 * across calls.
	 */
	private Logger log = null;
	
	public int execute(HiATLParam args, HiMessageContext ctx)
			throws HiException {
		log = HiLog.getLogger(ctx.getCurrentMsg());
		String filePath = HiArgUtils.getStringNotNull(args, ARG_FILE_PATH);
		log.info("The file path is [" + filePath + "]");
		String dstFld = HiArgUtils.getStringNotNull(args, ARG_DST_FLD);

		File file = new File(filePath);
		int fileLen = (int) file.length();
		log.info("The file length is " + fileLen);
		// 文件末尾32字节不参与异或
		int txCntLen = fileLen - 32;
		log.info("The xor content length is " + txCntLen);
		byte[] xorRes = new byte[BLOCK_SIZE];
		InputStream in = null;
		try {
			int offset = 0;
			// Each read asks for at most one block: for 600 content bytes the reads are 256, 256,
			// then 88.
			int readLen = ((txCntLen - offset) > BLOCK_SIZE) ? BLOCK_SIZE
					: (txCntLen - offset);
			byte[] oneBlock = new byte[BLOCK_SIZE];// 一个文件块
			in = new FileInputStream(file);
			int onceread = 0;
			// 开始循环异或文件中的每一个内容块
			while (offset < txCntLen) {
				onceread = readFully(in, oneBlock, readLen);
				offset += onceread;
				// A short last block would still hold bytes from the previous block past onceread,
				// so it is replaced by a zero-filled copy; XOR with zero leaves those result
				// positions unchanged. For example, an 88-byte tail changes only the first 88
				// bytes of xorRes.
				if (onceread < BLOCK_SIZE) {
					oneBlock = cleanCache(oneBlock, onceread);
				}
				// 判断还需要读取的文件内容长度
				readLen = ((txCntLen - offset) > BLOCK_SIZE) ? BLOCK_SIZE
						: (txCntLen - offset);
				// xor modifies xorRes in place, so this assignment keeps the same array.
				xorRes = xor(xorRes, oneBlock);
				// 监控日志
				log.info("readLen [" + readLen + "]");
				log.info("onceread [" + onceread + "]");
				log.info("ONE FILE BLOCK ["
						+ HiByteUtil.byteArrayToHex(oneBlock) + "]");
				log.info("XOR RES [" + HiByteUtil.byteArrayToHex(xorRes) + "]");
			}
		} catch (FileNotFoundException e) {
			throw new HiException(e);
		} catch (IOException e) {
			throw new HiException(e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		String xorHexStr = HiByteUtil.byteArrayToHex(xorRes);
		log.info("The xor hex string[" + xorHexStr + "]");
		ctx.getCurrentMsg().getETFBody().setChildValue(dstFld, xorHexStr);
		
		return 0;
	}

	private byte[] cleanCache(byte[] cache, int len) {
		byte[] tmp = new byte[BLOCK_SIZE];
		System.arraycopy(cache, 0, tmp, 0, len);
		return tmp;
	}

	/**
	 * Loops until exactly len bytes are read, because one InputStream.read may return fewer;
	 * reaching end of stream first throws HiException.
	 */
	private int readFully(InputStream in, byte[] buf, int len)
			throws HiException, IOException {
		int once = 0;
		int onceread = 0;
		while (once < len) {
			onceread = in.read(buf, once, len - once);
			if (onceread >= 0) {
				once += onceread;
			} else {
				throw new HiException("Read file failure! onceread="
						+ onceread);
			}
		}
		return once;
	}

	/**
	 * Overwrites data1 with the bytewise XOR and returns it; both arrays must have the same
	 * length, which in execute is always BLOCK_SIZE.
	 */
	private byte[] xor(byte[] data1, byte[] data2) throws HiException {
		if (data1.length != data2.length) {
			throw new HiException("The xor date length is not equal!");
		}

		for (int i = 0; i < data1.length; i++) {
			data1[i] = (byte) (data1[i] ^ data2[i]);
		}

		return data1;
	}

	/**
	 * Produces bits most significant first by walking bytes from the end and each byte's bits from
	 * the lowest, inserting each at the front, so {15, 7} prints 0000111100000111.
	 */
	public static String toBinStr(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int j = b.length - 1; j >= 0; j--) {
			byte value = b[j];
			for (int i = 0; i < 8; i++) {
				int bit = (value >> i) & 1;
				sb.insert(0, bit);
			}
		}
		return sb.toString();
	}

	/**
	 * Prints {15, 7} XOR {15, 6}, which gives 0000000000000001, then round-trips d2 through hex.
	 */
	public static void main(String[] args) {
		byte[] d1 = new byte[] { 15, 7 };
		byte[] d2 = new byte[] { 15, 6 };
		System.out.println("1 " + toBinStr(d1));
		System.out.println("2 " + toBinStr(d2));
		HiXORConsumeFile test = new HiXORConsumeFile();
		try {
			d1 = test.xor(d1, d2);
		} catch (HiException e) {
			e.printStackTrace();
		}
		System.out.println("r " + toBinStr(d1));
		try {
			System.out.println(new String(HiByteUtil.hexToByteArray(HiByteUtil
					.byteArrayToHex(d2))));
		} catch (HiException e) {
			e.printStackTrace();
		}
	}
}
