/*
 * Decides from the transaction type whether the current request should run against another data
 * source, and pushes or pops the connection in the shared HiDataBaseUtil to match. The type comes
 * from TX_TYP in the ETF or, if that is empty, from a PUBTTXIF lookup by transaction code, and is
 * written back so later calls skip the query. A call with NAME switches to that data source, and a
 * later call without NAME closes it and pops back to the saved connection, so the two calls are
 * meant to be paired.
 */
package com.brinofen.modext.atc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiSwitchDsForQryTxn  {
    
	public int SwitchDsForQryTxn(HiATLParam argsMap, HiMessageContext ctx) throws HiException{
		
		HiMessage mess = ctx.getCurrentMsg();
		HiLog.getLogger(mess);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiETF root = mess.getETFBody();
		String txTyp = root.getChildValue("TX_TYP");

		String dsName =  argsMap.get("NAME");

		// TXN_CD takes precedence over GWA.TX_CD; the call fails with 220026 only when both are
		// empty.
		if(StringUtils.isEmpty(txTyp)) {
			String txCod = root.getChildValue("TXN_CD");
			if (StringUtils.isEmpty(txCod)) {
				txCod = root.getGrandChildValue("GWA.TX_CD");
				if (StringUtils.isEmpty(txCod)) {
					throw new HiException("220026","TXN_CD IN ETF AND TX_CD IN GWA IS NULL");
				}
			}
			
		    String qryTxinf = "SELECT TX_TYP FROM PUBTTXIF WHERE TX_CD = ?";
			List txList = dbUtil.execQueryBind(qryTxinf, new String[]{txCod});

			if (txList.size() == 0)
				throw new HiException("220040","TXCOD IS NOT FOUND");

			// If several rows share the code, only the first is used; no row at all fails with
			// 220040.
			Map txItem = (Map) txList.get(0);
			txTyp = (String) txItem.get("TX_TYP");
		    root.setChildValue("TX_TYP", txTyp);
		}
		
		// 交易类型01为查询交易，切换数据源
		if (txTyp.equalsIgnoreCase("01")) {
			if (StringUtils.isEmpty(dsName)) {
				dbUtil.close();
				dbUtil.popConnection();
			} else {
				dbUtil.pushConnection();
				dbUtil.setDsName(dsName);
			}
		}

		return 0;
	}

}
