/*
 * Report viewer that keeps JRViewer's behavior but removes the save and reload buttons after the
 * parent constructor has built the toolbar.
 */
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

public class JRViewerSimple extends JRViewer {
	private static final long serialVersionUID = 1L;

	public JRViewerSimple(JasperPrint jasperPrint) throws JRException {
		super(jasperPrint);
		tlbToolBar.remove(btnSave);
		tlbToolBar.remove(btnReload);
	}
}
