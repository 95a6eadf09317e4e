/*
 * Fetches a serialized JasperPrint from the URL in the applet's REPORT_URL parameter and shows it
 * in an embedded report viewer. The constructor builds the content panel through initComponents
 * before init runs. init then POSTs to the resolved URL, deserializes the response with JRLoader
 * and adds a JRViewerSimple to that panel. Progress and failures go to standard output through
 * writeLog, which stamps each line with the seconds elapsed since the request began. Problems
 * meant for the user appear as message dialogs.
 */
import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRLoader;

public class EmbeddedViewerApplet extends JApplet {
    private static final long serialVersionUID = 1L;
    private static final String REPORT_URL = "REPORT_URL";
    private SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats elapsed seconds with two decimals, so 1234 ms logs as 1.23.
     */
    DecimalFormat df = new DecimalFormat("0.00");
	private JPanel pnlMain;

    /** Creates new form EmbeddedViewerApplet */
    public EmbeddedViewerApplet() {
        // pnlMain must exist before init runs, because init adds the viewer to it.
        initComponents();
    }
	
	@Override
    public void init() {
        String rptUrl = getParameter(REPORT_URL);
        if (rptUrl != null) {
            String urlAddress = null;
            String postParams = null;
            // Short URLs are requested as given; long ones move their query string into the request body
            if(rptUrl.length() < 1000 || rptUrl.indexOf("?") < 0){
            	urlAddress = rptUrl;
            	postParams = "";
            }else{
            	// For example, a 1500-character URL with its '?' at index 40 is requested at its
            	// first 40 characters, and everything after the '?' becomes the POST body.
            	int index = rptUrl.indexOf("?");
            	urlAddress = rptUrl.substring(0,index);
            	postParams = rptUrl.substring(index+1);
            }
            long start = new Date().getTime();
            URL url;
            HttpURLConnection conn=null;
            InputStream inputStream= null;
            OutputStream outputStream= null;
            PrintWriter writer=null;
            try {
                // Relative addresses resolve against the applet's code base, while absolute ones
                // are used as given.
                url = new URL(getCodeBase(), urlAddress);
                System.out.println("======================================");
                if("".equals(postParams))   writeLog( start, "开始请求打印文件(.jrpint)，请求地址："+url.toString());
                else   writeLog( start, "开始请求打印文件(.jrpint)，请求地址："+url.toString()+"?"+postParams);
                conn = (HttpURLConnection) url.openConnection();
                // The request is a POST in both branches; for short URLs the body is empty and the
                // parameters stay in the query string.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // Both the connect and read timeouts are 30 minutes (1000*60*30 ms).
                conn.setConnectTimeout(1000*60*30);
                conn.setReadTimeout(1000*60*30);
                //POST
                outputStream = conn.getOutputStream();
                writer = new PrintWriter(outputStream);
                writer.print(postParams);
                // Flushing pushes the body onto the connection before getInputStream reads the
                // response.
                writer.flush();
                inputStream = conn.getInputStream();
                // The response body must deserialize to a JasperPrint; any other object type fails
                // the cast and lands in the catch block.
                JasperPrint jasperPrint = (JasperPrint) JRLoader.loadObject(inputStream);
                writeLog( start, "成功获取打印文件(.jrpint)，即将加载预览。");
                if (jasperPrint != null) {
                    JRViewerSimple viewer = new JRViewerSimple(jasperPrint);
                    pnlMain.add(viewer, BorderLayout.CENTER);
                } else {
                    JOptionPane.showMessageDialog(this, "Empty report.");
                }
            } catch (Exception ex) {
            	writeLog( start, "获取打印文件失败，错误信息如下：");
                ex.printStackTrace();
                String errMsg = null;
                // Falls back to a generic message when the exception carries no text.
                if(ex.getLocalizedMessage()==null || "".equals(ex.getLocalizedMessage()))
                     errMsg = "加载报表出错，请联系系统管理员。";
                else errMsg = "加载报表出错，错误信息："+ex.getLocalizedMessage();
                JOptionPane.showMessageDialog(this, errMsg);
            }finally{
            	// Each stream is closed on its own, so a failed close does not skip the others.
            	if(inputStream      !=null)   try{inputStream.close();      }catch(IOException e){e.printStackTrace();}
            	if(writer           !=null)   writer.close();
            	if(outputStream     !=null)   try{outputStream.close();     }catch(IOException e){e.printStackTrace();}
            }
        } else {
            JOptionPane.showMessageDialog(this, "Source URL not specified");
        }
    }

    private void initComponents() {
        pnlMain = new JPanel();
        pnlMain.setLayout(new BorderLayout());
        // Any failure to set the system look and feel is ignored and the default look stays.
        getContentPane().add(pnlMain, BorderLayout.CENTER);
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable e) {
        }
    }
    
    /**
     * 输出运行日志
     */
    private void writeLog(long start,String log){
    	Date now = new Date();
    	double costMillis = now.getTime()-start;
    	String cost = df.format(costMillis/1000);
    	System.out.println(sdf.format(now)+" Cost[ "+cost+"s ]  "+log);
    }
}
