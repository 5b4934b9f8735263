/*
 * Puts text on the system clipboard and reads it back, returning an empty string when the
 * clipboard holds no text or the read fails.
 */
package core2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Texto hacia y desde el portapapeles del sistema.
 */
public class ConsoleTransferManager implements ClipboardOwner {

	/**
	 * Nothing to do when the clipboard contents are replaced; this object is registered as owner
	 * only when setting text.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	public void setClipboardContents(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), this);
	}

	/**
	 * Texto del portapapeles; vacío si no tiene texto.
	 */
	public String getClipboardContents() {
		try {
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor))
				return (String) contents.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			System.out.println("getClipboardContents: " + e);
		}
		return "";
	}
}
