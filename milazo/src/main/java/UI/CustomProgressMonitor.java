package UI;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Progreso de la descarga de audio de un mensaje; MilaZo lo lleva con setMaximum y setProgress.
 */
public class CustomProgressMonitor extends ProgressMonitor {

	/**
	 * Adds nothing to ProgressMonitor; every argument is passed on unchanged.
	 */
	public CustomProgressMonitor(Component parentComponent, Object message, String note, int min, int max)
	{
		super(parentComponent, message, note, min, max);
	}
}
