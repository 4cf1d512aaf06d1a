/*
 * Sends the current message body to a configured URL as an HTTP POST and replaces the body with
 * the response. Properties are set through the setters, serverInit captures the server name used
 * to key the send and wait statistics, and process makes one request per call with a fresh
 * HttpClient. After a 200 reply the SCH head item is set to rp; failures become HiException codes
 * 231204 to 231207.
 */
package com.brinofen.modext.handler;

import com.brinofen.exception.HiException;
import com.brinofen.framework.event.IServerInitListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.stat.util.HiStats;
import com.brinofen.util.HiByteBuffer;
import com.brinofen.util.HiStringManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * <p>
 * Title:HTTP连接器
 * </p>
 */
public class HiHttpConnector implements IHandler, IServerInitListener {
	/**
	 * Used only in the send log line; the request is always built as a POST.
	 */
	private String method = "post";
	/**
	 * In seconds; multiplied by 1000 for both the connect timeout and the socket read timeout.
	 */
	private int timeOut = 30;
	private String url;
	private String contentType = "text/xml";
	private String encoding = "UTF-8";
	protected static HiStringManager sm = HiStringManager.getManager();
	/**
	 * Read from the current context when the instance is constructed, so the connector must be
	 * created where SVR.log is set.
	 */
	final Logger log = (Logger) HiContext.getCurrentContext()
			.getProperty("SVR.log");

	private String serverName;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void process(HiMessageContext ctx) throws HiException {
		if (log.isDebugEnabled())
			log.debug("HiHttpConnector start");
		HiMessage msg = ctx.getCurrentMsg();
		if (log.isInfoEnabled()) {
			String bodyStr = msg.getBody().toString();
			log.info(sm.getString("HiPoolTcpConnector.send00",
					msg.getRequestId(),
					url,
					method,
					String.valueOf(bodyStr.getBytes().length),
					bodyStr));
		}
		HttpClient httpclient = new HttpClient();
		httpclient.getParams().setSoTimeout(timeOut * 1000);
		httpclient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(timeOut * 1000);
		PostMethod post = new UTF8PostMethod(url);
		post.addRequestHeader("Content-Type", contentType + ";charset="
				+ encoding);
		Object body = msg.getBody();
		// Byte buffers are streamed with an explicit content length; any other body is sent as its
		// toString text, encoded with the charset from UTF8PostMethod.
		if (body instanceof HiByteBuffer) {
			HiByteBuffer bb = (HiByteBuffer) body;
			post.setRequestContentLength(bb.length());
			post.setRequestBody(new ByteArrayInputStream(bb.getBytes()));
		} else
			post.setRequestBody(body.toString());

		try {
			// Counts one send per URL, then records the elapsed milliseconds of executeMethod as
			// the wait statistic.
			HiStats.getState(serverName, serverName, "CHNL", "HTTP:send:" + url).once(1L);
			long start = System.currentTimeMillis();
			httpclient.executeMethod(post);
			HiStats.getState(serverName, serverName, "CHNL", "HTTP:wait:" + url).once(System.currentTimeMillis() - start);

			// Any status other than 200, including other 2xx codes, is logged with its body and
			// raised as 231207; the HiException catch below rethrows it without wrapping.
			if (post.getStatusCode() != HttpStatus.SC_OK) {
				String rsp = post.getResponseBodyAsString();
				System.out.println("response error["
						+ post.getStatusCode()
						+ "]");
				System.out.println(rsp);
				log.error("Response Error["
						+ post.getStatusCode()
						+ "]["
						+ rsp
						+ "]");
				throw new HiException("231207", rsp);
			}
			byte[] rspBody = post.getResponseBody();
			if (log.isInfoEnabled()) {
				log.info(sm.getString("HiPoolTcpConnector.receive00",
						msg.getRequestId() ,
						url ,
						post ,
						String.valueOf(rspBody.length) ,
						new String(rspBody)));
			}
			// The response is decoded with encoding, but getBytes re-encodes it with the platform
			// default charset.
			String response = new String(rspBody, encoding);
			msg.setBody(new HiByteBuffer(response.getBytes()));
			msg.setHeadItem("SCH", "rp");
			ctx.setCurrentMsg(msg);
		} catch (ConnectTimeoutException e) {
			throw new HiException("231204", e.toString(), e);
		} catch (SocketTimeoutException e) {
			throw new HiException("231206", e.toString(), e);
		} catch (HttpException e) {
			throw new HiException("231205", e.toString(), e);
		} catch (IOException e) {
			throw new HiException("231205", e.toString(), e);
		} catch (HiException e) {
			throw e;
		} catch (Exception e) {
			throw new HiException("231207", e.toString(), e);
		} finally {
			// Releases the connection whether the call succeeds or throws.
			post.releaseConnection();
		}

		if (log.isDebugEnabled())
			log.debug("HiHttpConnector end");
	}

	/**
	 * Being an inner class, getRequestCharSet reads the connector's current encoding, which
	 * commons-httpclient uses to encode string request bodies.
	 */
	public class UTF8PostMethod extends PostMethod {
		public UTF8PostMethod() {

		}

		public UTF8PostMethod(String url) {
			super(url);
		}

		@Override
		public String getRequestCharSet() {
			return HiHttpConnector.this.encoding;
		}
	}

    /**
     * Must run before process for the statistics to carry the server name.
     */
    public void serverInit(ServerEvent event) throws HiException {
    	serverName = event.getServerContext().getStrProp("SVR.name");

    }

}
