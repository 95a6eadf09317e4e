/*
 * Tests EmbeddedViewerApplet by giving it a stub host whose code base points at a local HTTP
 * server, then checking the request that server recorded, the report shown in the viewer and the
 * messages of the dialogs shown on failure. Each test gets a fresh server from startServer; its
 * handler stores what it received and answers with the current status and report, so tests change
 * those fields to steer the next answer.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.view.JRViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class EmbeddedViewerAppletTest {
    private HttpServer server;
    private URL codeBase;
    /**
     * Written by the server's handler thread and read by the test thread, as are status and
     * report, hence volatile.
     */
    private volatile String received;
    private volatile int status = 200;
    private volatile JasperPrint report = new JasperPrint();

    @Before
    public void startServer() throws Exception {
        report.setName("Sales");
        report.addPage(new JRBasePrintPage());
        // Port 0 lets the system pick a free port, so codeBase is built afterwards from the
        // address the server actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Method, URI and body are joined by spaces, so an empty body leaves a trailing space,
            // as the first test expects.
            received = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // A length of 0 selects chunked encoding, so the serialized report can be streamed
            // without knowing its size first.
            ex.sendResponseHeaders(status, 0);
            try {
                JRSaver.saveObject(report, ex.getResponseBody());
            } catch (JRException e) {
                throw new IOException(e);
            }
            ex.close();
        });
        server.start();
        codeBase = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void shortUrlIsPostedWithItsQueryAndShown() throws Exception {
        // A short URL keeps its query in the request line and sends an empty body.
        JRViewer viewer = viewer(init("report?id=7&title=Sales"));
        assertEquals("POST /report?id=7&title=Sales ", received);
        assertEquals("Sales", ((JasperPrint) field(viewer, "jasperPrint")).getName());
        assertNull(((Container) field(viewer, "btnSave")).getParent());
        assertNull(((Container) field(viewer, "btnReload")).getParent());
    }

    @Test
    public void longUrlPostsItsQueryAsBody() {
        // 11 + 982 = 993 characters of query; with "report?" in front the parameter is 1,000 long,
        // and the applet is expected to move the query into the POST body.
        String query = "id=7&title=" + new String(new char[982]).replace('\0', 'x'); // 1,000 characters in all
        viewer(init("report?" + query));
        assertEquals("POST /report " + query, received);
    }

    /**
     * dialogMessage polls with no limit of its own, so this timeout ends the test if no dialog
     * ever shows.
     */
    @Test(timeout = 60000)
    public void failuresEndInAMessage() throws Exception {
        assertEquals("Source URL not specified", dialogMessage(null));
        status = 500;
        assertTrue(dialogMessage("report").startsWith("加载报表出错，错误信息："));
        status = 200;
        // With report null the handler serializes a null object, which the applet must report as
        // empty.
        report = null;
        assertEquals("Empty report.", dialogMessage("report"));
    }

    private EmbeddedViewerApplet init(final String reportUrl) {
        EmbeddedViewerApplet applet = new EmbeddedViewerApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            // Only REPORT_URL is answered; every other parameter reads as null.
            public String getParameter(String name) { return "REPORT_URL".equals(name) ? reportUrl : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        return applet;
    }

    private static JRViewer viewer(EmbeddedViewerApplet applet) {
        // The viewer is expected as the first child of the content pane's first component, and to
        // be a JRViewerSimple.
        return (JRViewerSimple) ((Container) applet.getContentPane().getComponent(0)).getComponent(0);
    }

    private static Object field(JRViewer viewer, String name) throws Exception {
        // Looked up on JRViewer itself, since getDeclaredField does not see fields declared in
        // superclasses of the runtime class.
        Field field = JRViewer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(viewer);
    }

    /** Runs init() and returns the message of the dialog it shows, after closing it. */
    private String dialogMessage(final String reportUrl) throws Exception {
        // init runs on its own thread so this one can find and close the dialog while init may
        // still be waiting on it.
        Thread host = new Thread(() -> init(reportUrl));
        host.start();
        while (true) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    Object message = ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage();
                    // Disposing the dialog lets init go on, so the join that follows can return.
                    window.dispose();
                    host.join();
                    return (String) message;
                }
            }
            Thread.sleep(50);
        }
    }
}
