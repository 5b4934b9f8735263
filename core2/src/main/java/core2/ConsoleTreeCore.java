package core2;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * El árbol de la agenda telefónica con su modelo: agregar, remover y borrar nodos.
 */
public class ConsoleTreeCore {

	/**
	 * The model and the JTree share this root. The root label is read from the bundle once for
	 * each instance.
	 */
	public DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(ConsoleModule.getBundleString("ConsoleTreePane.root"));
	public DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
	public JTree tree = new JTree(treeModel);

	public ConsoleTreeCore() {
		tree.setShowsRootHandles(true);
	}

	/**
	 * Quita todos los nodos menos la raíz.
	 */
	public void clear() {
		// removeAllChildren fires no model events, so reload is needed for the JTree to drop the
		// old rows.
		rootNode.removeAllChildren();
		treeModel.reload();
	}

	public void removeCurrentNode() {
		TreePath currentSelection = tree.getSelectionPath();
		if (currentSelection != null) {
			MutableTreeNode currentNode = (MutableTreeNode) currentSelection.getLastPathComponent();
			// The root has no parent, and removeNodeFromParent does not accept a node without one.
			// A selected root is therefore left in place.
			if (currentNode.getParent() != null) {
				treeModel.removeNodeFromParent(currentNode);
			}
		}
	}

	/**
	 * Agrega bajo el nodo seleccionado, o bajo la raíz si no hay selección.
	 */
	public DefaultMutableTreeNode addObject(Object child) {
		DefaultMutableTreeNode parentNode = null;
		TreePath parentPath = tree.getSelectionPath();
		if (parentPath != null) {
			parentNode = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
		}
		return addObject(parentNode, child);
	}

	/**
	 * parent null: la raíz. El modelo avisa al árbol del nodo nuevo.
	 */
	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		if (parent == null) {
			parent = rootNode;
		}
		// Inserting through the model at index getChildCount appends the child at the end and
		// notifies the JTree. A plain add on the node would not notify it.
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());
		tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		return childNode;
	}
}
