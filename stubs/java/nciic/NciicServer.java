/*
 * Stands in for the NCIIC identity-check web service: serves HiServiceInf over SOAP with XFire at
 * http://127.0.0.1:PORT/nciic_ws/services/NciicServices, PORT from the setting nciic.port (8090).
 * Each ROW's ID is looked up in records.txt, and its NAME compared with the name found there.
 */
package nciic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.modext.intf.HiServiceInf;
import com.planetj.servlet.filter.compression.CompressingFilter;

public class NciicServer implements HiServiceInf {
    private final Map<String, String> names = new HashMap<String, String>();

    public NciicServer() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                NciicServer.class.getResourceAsStream("records.txt"), "UTF-8"));
        for (String line; (line = in.readLine()) != null;)
            if (!line.startsWith("#") && line.indexOf(',') > 0)
                names.put(line.substring(0, line.indexOf(',')), line.substring(line.indexOf(',') + 1));
        in.close();
    }

    public String nciicGetCondition(String operation) throws Exception {
        return "<ROWS><ROW><ID/><NAME/></ROW></ROWS>";
    }

    /** Answers MATCH, NO_MATCH or NOT_FOUND for each ROW; the license code is not judged. */
    public String nciicCheck(String licenseCode, String condition) {
        try {
            NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(condition))).getElementsByTagName("ROW");
            HiETF reply = HiETFFactory.createETF("<ROWS/>");
            for (int i = 0; i < rows.getLength(); i++) {
                Element row = (Element) rows.item(i);
                String id = row.getElementsByTagName("ID").item(0).getTextContent();
                String known = names.get(id);
                HiETF answer = HiETFFactory.createETF("<ROW/>");
                answer.setChildValue("ID", id);
                answer.setChildValue("RESULT", known == null ? "NOT_FOUND"
                        : known.equals(row.getElementsByTagName("NAME").item(0).getTextContent())
                                ? "MATCH" : "NO_MATCH");
                reply.appendNode(answer);
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad condition: " + e, e);
        }
    }

    /** Starts the service on 127.0.0.1:port (0 takes a free port); the port is on the connector. */
    public static Server start(int port) throws Exception {
        Server server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        Context context = new Context(server, "/nciic_ws");
        context.addFilter(CompressingFilter.class, "/*", Handler.DEFAULT);
        XFire xfire = XFireFactory.newInstance().getXFire();
        context.setAttribute("xfire", xfire);
        context.addServlet(XFireServlet.class, "/services/*");
        Service service = new ObjectServiceFactory(xfire.getTransportManager())
                .create(HiServiceInf.class, "NciicServices", null, null);
        service.setInvoker(new BeanInvoker(new NciicServer()));
        xfire.getServiceRegistry().register(service);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("nciic.port", 8090));
    }
}
