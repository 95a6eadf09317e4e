/*
 * Stand-in for the web application that fills reports and answers the applet's POST: to each request it
 * answers a one-page .jrprint that lists the parameters of its query string and body, a line each.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.util.JRSaver;

import com.sun.net.httpserver.HttpServer;

public class ReportServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            JasperPrint print = new JasperPrint();
            print.setPageWidth(595);
            print.setPageHeight(842);
            JRBasePrintPage page = new JRBasePrintPage();
            int y = 20;
            for (String param : (query == null ? body : query + "&" + body).split("&")) {
                if (param.isEmpty()) continue;
                JRBasePrintText text = new JRBasePrintText(print.getDefaultStyleProvider());
                text.setText(URLDecoder.decode(param, "UTF-8"));
                text.setX(20);
                text.setY(y += 20);
                text.setWidth(555);
                text.setHeight(20);
                text.setTextHeight(15);
                text.setLineSpacingFactor(1.2f);
                text.setLeadingOffset(-3f);
                page.addElement(text);
            }
            print.addPage(page);
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                JRSaver.saveObject(print, out);
            } catch (JRException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }
}
