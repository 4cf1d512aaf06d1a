/*
 * Stands in for the host platform: starts one ATC or handler as the host would.
 * Usage: HiRunner CLASS[#METHOD] key=value ... < message
 */
package com.brinofen.framework;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.framework.event.IServerInitListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

public class HiRunner {

    /** A transaction's context: the message, and the database on the default data source. */
    public static HiMessageContext context(Object body) {
        return new HiMessageContext(new HiMessage("REQ" + System.currentTimeMillis(), body),
                new HiDataBaseUtil());
    }

    /** Makes the handler, configures it through its setters and tells it of the server's start. */
    public static IHandler handler(Class<?> type, Map<String, String> settings) throws Exception {
        HiContext server = HiContext.getCurrentContext();
        server.put("SVR.log", HiLog.getLogger(null));
        server.put("SVR.name", "HiRunner");
        IHandler handler = (IHandler) type.getDeclaredConstructor().newInstance();
        for (Map.Entry<String, String> s : settings.entrySet()) {
            String setter = "set" + Character.toUpperCase(s.getKey().charAt(0)) + s.getKey().substring(1);
            for (Method m : type.getMethods())
                if (m.getName().equals(setter) && m.getParameterTypes().length == 1)
                    m.invoke(handler, m.getParameterTypes()[0] == int.class
                            ? (Object) Integer.valueOf(s.getValue()) : s.getValue());
        }
        if (handler instanceof IServerInitListener)
            ((IServerInitListener) handler).serverInit(new ServerEvent(server));
        return handler;
    }

    public static void main(String[] args) throws Exception {
        String[] target = args[0].split("#");
        Class<?> type = Class.forName(target[0]);
        Map<String, String> pairs = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            pairs.put(kv[0], kv[1]);
        }
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = System.in.read(buf)) > 0;)
            in.write(buf, 0, n);
        try {
            if (IHandler.class.isAssignableFrom(type)) {
                HiMessageContext ctx = context(new HiByteBuffer(in.toByteArray()));
                handler(type, pairs).process(ctx);
                System.out.println("SCH=" + ctx.getCurrentMsg().getHeadItem("SCH"));
                System.out.println(ctx.getCurrentMsg().getBody());
            } else {
                HiATLParam params = new HiATLParam();
                params.putAll(pairs);
                HiMessageContext ctx = context(HiETFFactory.createETF(in.toString("UTF-8")));
                Object rc = type.getMethod(target.length > 1 ? target[1] : "execute",
                        HiATLParam.class, HiMessageContext.class)
                        .invoke(type.getDeclaredConstructor().newInstance(), params, ctx);
                System.out.println(rc);
                System.out.println(ctx.getCurrentMsg().getETFBody());
            }
        } catch (Exception e) {
            System.err.println(e instanceof InvocationTargetException ? e.getCause() : e);
            System.exit(1);
        }
    }
}
