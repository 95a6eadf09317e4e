/*
 * Stand-in for the browser's Java plug-in, its host part alone: it hands the applet its code base and
 * parameters (args: CODE_BASE_URL NAME=VALUE...), then calls init() and start() in a window.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletViewer {
    public static void main(String[] args) throws Exception {
        final URL codeBase = new URL(args[0]);
        final Map<String, String> params = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] param = args[i].split("=", 2);
            params.put(param[0], param[1]);
        }
        EmbeddedViewerApplet applet = new EmbeddedViewerApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame("EmbeddedViewerApplet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(900, 700);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
