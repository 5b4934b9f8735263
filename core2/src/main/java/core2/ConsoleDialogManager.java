package core2;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel con una etiqueta de estado para el diálogo de licencia.
 */
public class ConsoleDialogManager extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The single space keeps the label's height before any text is set.
	 */
	private JLabel label = new JLabel(" ");

	public ConsoleDialogManager() {
		add(label);
	}

	public void setLabel(String text) {
		label.setText(text);
	}
}
