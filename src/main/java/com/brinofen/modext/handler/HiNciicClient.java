/*
 * Sends the ROWS node of an incoming XML request to a SOAP web service through an XFire proxy and
 * merges the service's XML reply back into the message. process decodes and parses the body,
 * prefixes an XML declaration to ROWS, and passes it with the license file path to executeClient.
 * executeClient registers https, builds the proxy at serviceUrl plus the service name, and calls
 * nciicCheck with the first line of the license file. The reply, stripped of its declaration,
 * replaces ROWS in the tree, which is serialized as the new body.
 */
package com.brinofen.modext.handler;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.modext.intf.HiServiceInf;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;
import com.brinofen.util.HiICSProperty;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxy;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.util.dom.DOMOutHandler;

public class HiNciicClient  implements IHandler{
    
    /**
     * Base endpoint; the service name is appended to it.
     */
    private String serviceUrl="https://api.nciic.com.cn/nciic_ws/services/";
    private String service="NciicServices";
    /**
     * Relative to the ICS work directory; process joins the two with a slash.
     */
    private String license="app/cert/NCIIC.txt";
    private String encoding="UTF-8";
    
    
    public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}
	
	public void process(HiMessageContext ctx) throws HiException {
    	HiMessage mess = ctx.getCurrentMsg();
    	HiByteBuffer bf = (HiByteBuffer)mess.getBody();
		// The body must be a HiByteBuffer; encoding is used only for this decode.
		String xml = new String(bf.getBytes(), Charset.forName(encoding));
	    HiETF root = HiETFFactory.createETF(xml);
	    Logger log = HiLog.getLogger(mess);
        HiETF checkInfo =  root.getChildNodeBase("ROWS");
        // Without ROWS there is nothing to send, so the call fails with 241194 before any network
        // work.
        if(checkInfo == null){
            throw new HiException("241194","THE NODE ROWS IS NOT FOUND IN ETF");
        }
        String result = null;
        // The string form of checkInfo is the serialized ROWS subtree; the declaration always says
        // UTF-8, whatever encoding is set to.
        String con = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+checkInfo;
        String workDir = HiICSProperty.getWorkDir();
       
        if (log.isInfoEnabled())
        log.info("INPUT PARAM workdir = ["
                + workDir + "] license= ["+license
                +"] checkInfo = ["+con+
                "] service = [" + service + "]");
        String licensePath = workDir+"/"+license;
       
        try {
            result = executeClient(service,
                    licensePath,con,log);
        } catch (MalformedURLException e) {
            log.info("CHECK INFO EXCEPTION = " + e);
            e.printStackTrace();
        }
        
        // A null result covers both an unreadable license file and the MalformedURLException
        // caught above, so both end as 213188.
        if (result == null) {
            throw new HiException("213188", "RETURN CHECKINFO IS NULL");
        }
        log.info("RESULT= [" + result + "]");
        mess.setHeadItem("SCH", "rp");
        String xmlHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        // The reply is expected to start with exactly this declaration, because that many leading
        // characters are dropped before it is parsed.
        int xmlHeadLen = xmlHead.length();
        // ROWS is removed before the reply is appended, so the new body keeps the request's other
        // fields and carries the reply in place of the rows.
        root.removeChildNode("ROWS");
        
        // 去掉XML声明后将返回结果追加到报文
        HiETF resp = HiETFFactory.createETF(result.substring(xmlHeadLen));
        root.appendNode(resp);
        HiByteBuffer newBody = new HiByteBuffer();
	    newBody.append(root.toString());
	    mess.setBody(newBody);
        
    	
    }

    /**
     * Calls the service at serviceUrl plus serviceName with the first line of the license file and
     * the condition XML. Returns null if the license file cannot be read.
     */
    public String executeClient(String serviceName, String license, String condition,
            Logger log) throws MalformedURLException {

        // 注册https协议
        ProtocolSocketFactory socketFactory = new SSLProtocolSocketFactory();
        // The registration is process-wide in commons-httpclient and repeats on every call,
        // mapping https to the default SSL socket factory on port 443.
        Protocol protocol = new Protocol("https", socketFactory, 443);
        Protocol.registerProtocol("https", protocol);

        // Builds a client proxy for HiServiceInf whose endpoint is serviceUrl followed by
        // serviceName.
        Service serviceModel = new ObjectServiceFactory().create(
                HiServiceInf.class, service, null, null);
        HiServiceInf proxy = (HiServiceInf) new XFireProxyFactory()
        .create(serviceModel,
                serviceUrl + serviceName);
        
        // The proxy's invocation handler exposes the underlying XFire Client, which is needed to
        // add the DOM out handler and set transport properties before the call.
        Client client = ((XFireProxy) Proxy.getInvocationHandler(proxy))
                .getClient();

        client.addOutHandler(new DOMOutHandler());

        // 开启数据压缩
        client.setProperty("gzip.enabled", Boolean.TRUE);

        // 关闭Expect:Continue
        client.setProperty("disable.expect-continue", "1");

        // 0表示不设置超时时间
        client.setProperty("http.timeout", "0");

        String result = null;
        try (BufferedReader in = new BufferedReader(new FileReader(license))) {
            // Only the first line of the license file is sent as the license code.
            String licenseCode = in.readLine();
            result = proxy.nciicCheck(licenseCode, condition);
        } catch (FileNotFoundException e) {
            log.info("FILE_NOTFOUD EXCEPTION=" + e);
            e.printStackTrace();
        } catch (IOException e) {
            log.info("IO EXCEPTION=" + e);
            e.printStackTrace();
        }

        return result;
    }
    
}
