/*
 * Installs Ctrl+B on a tree to open a popup with a search field; each Enter in the field calls
 * findString, which walks all nodes in preorder from just after the selection, wrapping round,
 * selects the first whose text contains the search case-insensitively and records its path in
 * foundPath, or beeps when nothing matches.
 */
package core2;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Búsqueda en la agenda: Ctrl+B abre un campo de búsqueda sobre el árbol; cada Enter selecciona
 * el siguiente nodo cuyo texto contiene lo buscado.
 */
public class ConsoleTreeFindAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private JTree tree;
	public String foundPath = null;

	public ConsoleTreeFindAction() {
		super("Buscar");
	}

	public ConsoleTreeFindAction(JTree tree) {
		this();
		this.tree = tree;
	}

	public void install(JTree tree) {
		this.tree = tree;
		// Bound only while the tree itself has focus.
		tree.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK), "ConsoleTreeFind");
		tree.getActionMap().put("ConsoleTreeFind", this);
	}

	public void actionPerformed(ActionEvent e) {
		final JTextField field = new JTextField(15);
		JPopupMenu popup = new JPopupMenu();
		popup.add(field);
		field.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent ev) {
				if (!findString(field.getText())) tree.getToolkit().beep();
			}
		});
		popup.show(tree, 0, 0);
		// The field is new on each Ctrl+B, so earlier search text is not kept.
		field.requestFocusInWindow();
	}

	/**
	 * Selecciona el siguiente nodo, después del seleccionado y dando la vuelta, cuyo texto
	 * contiene text sin distinguir mayúsculas.
	 */
	public boolean findString(String text) {
		if (text == null || text.isEmpty()) return false;
		List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
		Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements())
			nodes.add((DefaultMutableTreeNode) e.nextElement());
		TreePath selected = tree.getSelectionPath();
		// With node 3 of 10 selected the search starts at node 4; a selection not in the list
		// gives indexOf -1 and so starts at the root.
		int start = selected == null ? 0 : nodes.indexOf(selected.getLastPathComponent()) + 1;
		for (int i = 0; i < nodes.size(); i++) {
			// The modulo wraps the walk: with ten nodes and start 4 it visits 4 to 9, then 0 to 3,
			// ending with the selected node itself.
			DefaultMutableTreeNode node = nodes.get((start + i) % nodes.size());
			if (node.toString().toLowerCase().contains(text.toLowerCase())) {
				TreePath path = new TreePath(node.getPath());
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
				foundPath = path.toString();
				return true;
			}
		}
		return false;
	}
}
