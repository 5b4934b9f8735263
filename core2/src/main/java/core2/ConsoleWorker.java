/*
 * Downloads a software update from a configured remote address to a local file in the background
 * and offers to apply it. Creating the worker starts the work at once. A progress monitor shows
 * activity while a separate polling thread exits the whole JVM if the user cancels. After a full
 * download the user is asked to apply the update. Only if they agree does it unzip the file and
 * refresh version information and preferences. Any failure closes the streams, sets error code 24
 * and shows an error dialog.
 */
package core2;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

class ConsoleWorker extends SwingWorker<Object,Object> {
	
	String address, localFileName;
	public int errorCode;
	public boolean remoteUpdateAvailable;
		
	public ConsoleWorker(){
		// Stays 1 on success; only the failure path sets 24.
		errorCode = 1;
		remoteUpdateAvailable = false;
		address = ConsoleCore.UPDATE_REMOTEADDRESS;
		localFileName = ConsoleCore.UPDATE_LOCALPATHNAME;
		// Starts the background work here, so the fields above must be assigned before this call.
		execute();
	}
	
	@Override
	public Object doInBackground() {
		System.out.println("ConsoleWorker:doInBackground");
		long startMsec = System.currentTimeMillis();
		double diffMsec = 0.0;
		OutputStream out = null;
		URLConnection conn = null;
		InputStream in = null;
		int prog=0,progmax=20;
		final ProgressMonitor pm
		 = new ProgressMonitor(null, null, "Descargando...", 0, progmax);
		
		// Polls for a cancel until the download ends, which interrupts it.
		final Thread cancelThread = new Thread(){
			public void run(){
				try{
					while( true ){
						Thread.sleep(100);
						if( pm.isCanceled() ){
							System.out.println("Download cancelado por el usuario");
							System.exit(-1);
						}
					}
				}catch( Exception e ){System.out.println("Exception:cancelThread");}
			}
		};
		cancelThread.start();
		
		try {
			// A one-millisecond delay makes the monitor pop up almost immediately instead of after
			// the default wait.
			pm.setMillisToPopup(1);
			pm.setMillisToDecideToPopup(1);
			pm.setMaximum(progmax);
			pm.setNote("Conectando...");
			pm.setProgress(0);
			try{Thread.sleep(100);}
			catch(Exception e){System.out.println("Exception:sleep");}
			pm.setProgress(1);
			final URL url = new URL(address);
			out = new BufferedOutputStream(new FileOutputStream(localFileName));
			conn = url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			long numWritten = 0;
			int numRead;
			while ((numRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
				numWritten += numRead;
				// Progress counts 1024-byte reads and wraps, so the bar shows activity, not
				// completion. For example, read 19 shows 19, and read 20 resets to 0.
				if( ++prog >= progmax )
					prog=0;
				pm.setProgress(prog);
				pm.setNote(numWritten+" KB descargados");
				try{Thread.sleep(1);}
				catch(Exception e){System.out.println("Exception:onDownload");}
			}
			// Reached only when the read loop ends without an exception.
			remoteUpdateAvailable = true;
			diffMsec = ( System.currentTimeMillis() - startMsec )/1000.00;
			System.out.println("remoteUpdateAvailable:"+remoteUpdateAvailable);
			System.out.println("File: "+localFileName+"\nSize: "+numWritten+"\nTime: "+diffMsec+" s");
			pm.close();
			// The interrupt breaks the poller's sleep and ends its loop through the catch.
			cancelThread.interrupt();
			out.close();
			in.close();
			JOptionPane.showMessageDialog(null,
					"Actualización recibida\n"
					+"Operación de transferencia\n"
					+"de datos terminada\n"
					);
			int nOption
			 = JOptionPane.showConfirmDialog(null
					,"Actualización disponible\n"
					+"Desea aplicar la actualización\n"
					+"de software ahora?\n"
					+"(requiere reiniciar la consola)\n"
					,"Actualización de software"
					,JOptionPane.YES_NO_OPTION);
			// Anything but Yes leaves the downloaded file unapplied.
			if( nOption == JOptionPane.YES_OPTION ){
				ConsoleUnzipManager.main(null);
				ConsoleCore.Version.updateVersionInformation();
				ConsoleCore.setUserPreferences();
				JOptionPane.showMessageDialog(null,
				"Actualización aplicada,\n"
				+"reinicie la consola\n"
				+"para operar con la nueva versión.");
			}else
				System.out.println("Update: no aplicado");
		}catch (Exception e) {
			// Releases the monitor, the poller and any opened stream just as the success path
			// does.
			pm.close();
			cancelThread.interrupt();
			try{ if (out != null) out.close(); if (in != null) in.close(); }
			catch(Exception c){System.out.println("Exception:close");}
			System.out.println("Exception:onProgress");
			errorCode = 24;
			System.err.println(ConsoleManager.getErrorText(errorCode));
			System.out.println("remoteUpdateAvailable:"+remoteUpdateAvailable);
			ConsoleCore.showErrorDialog(errorCode);
			// The result from get() is this message on failure and null on success.
			return("Error "+e);
		}
		return(null);
	}

	public void finished(){}
	
	public static void main(String[] args) {
		// The worker's thread is a daemon: wait for it, or the JVM ends before the download.
		try {
			new ConsoleWorker().get();
		} catch (Exception e) {
			System.out.println("Exception:main");
		}
	}
}
