/*
 * Checks for a remote software update. First it opens a small "searching" dialog. The constructor
 * then loads the page named by ConsoleCore.RemoteUpdateInformation into an HTML pane and stores
 * the page text back into that holder. It copies the holder's content, version and build into the
 * public fields. It then closes the dialog and, when a ConsoleManager was given, passes this
 * object to it so the manager can read those fields. If a step fails, the dialog is closed,
 * errorCode is set to 25 for a bad URL or 24 for a load error, and an error dialog is shown.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class ConsoleAuthorizationManager
{
	private static final long serialVersionUID = 1L;
	/**
	 * May be null, as main passes; then the update callback at the end of the constructor is
	 * skipped.
	 */
	ConsoleManager consoleManager=null;
	/**
	 * Starts at 1 and changes only on failure: 25 for a bad URL, 24 for a failed load, 26 for a
	 * failed link load. A clean run leaves it at 1.
	 */
	public int errorCode = 1;
	
	//##############################################################

	private JEditorPane html;
    /**
     * Becomes true only after a non-empty page text was read; the manager reads it after
     * construction.
     */
    public boolean remoteInfoAvailable=false;
    /**
     * These start as empty strings, so a reader sees "" rather than null when loading fails before
     * they are assigned.
     */
    public String remoteContent = new String();
    public String remoteVersion = new String();
    public String remoteBuild = new String();
	/**
	 * Set by startModelessDialog and null until then, which is why stopModelessDialog checks for
	 * null.
	 */
	public JDialog modelessDialog = null;
	
	//##############################################################
	
	public static void main(String argv[])
	{
		// With no ConsoleManager, a standalone run only shows the dialogs and prints the
		// availability flag.
		new ConsoleAuthorizationManager(null);	
	}
	
	public ConsoleAuthorizationManager(ConsoleManager consoleMgr)
	{
		super();
		consoleManager=consoleMgr;
		
		// The progress dialog opens before the blocking fetch so it is on screen while the
		// constructor waits; each exit path below closes it.
		startModelessDialog("Buscando actualización","Operación en progreso...");	
		
		URL url=null;
		String path=null;
		
		try
		{
			try
			{
				// A failure from either lookup is only logged here, so the remote URL lookup below
				// still runs.
				path = ConsoleCore.RemoteUpdateInformation.getLocalPath();
			    url = this.getClass().getResource(path);					
			}// end try
			catch (Exception er)
			{
				System.err.println("Failed to open " + path);
				url = null;
			}// end try
			// A malformed address goes to the code-25 handler. That catch clause must stay before
			// the IOException one, its superclass, or the compiler rejects the later clause.
			url = new URL(ConsoleCore.RemoteUpdateInformation.getRemoteURL());
			if (url!=null)
			{	
				// Builds the pane by loading the remote page synchronously, so the constructor
				// blocks while the page is fetched; a load failure lands in the IOException
				// handler with error code 24. An HTML page would load in the background, so its
				// documents are made to load synchronously too.
				html = new JEditorPane();
				html.setEditorKitForContentType("text/html", new HTMLEditorKit() {
					private static final long serialVersionUID = 1L;
					public HTMLDocument createDefaultDocument() {
						HTMLDocument doc = (HTMLDocument) super.createDefaultDocument();
						doc.setAsynchronousLoadPriority(-1);
						return doc;
					}
				});
				html.setPage(url);
				html.setEditable(false);
		
				// The listener reads the html field when a link fires, so activated links load
				// into this same pane.
				html.addHyperlinkListener(createHyperLinkListener());
				// The page text goes into the shared holder before the three getters below read
				// from that holder.
				ConsoleCore.RemoteUpdateInformation.setRemoteContent(html.getText());
				remoteContent=ConsoleCore.RemoteUpdateInformation.getRemoteContent();
				remoteVersion=ConsoleCore.RemoteUpdateInformation.getRemoteVersion();
				remoteBuild=ConsoleCore.RemoteUpdateInformation.getRemoteBuild();
				
				// An empty page leaves the flag false but still reaches the callback, so the
				// manager has to check the flag.
				if (!remoteContent.isEmpty())
				{
					// operación de actualización remota satisfactoria
					remoteInfoAvailable=true;
				}// end if
				
				// Closing the dialog before the callback keeps it from staying up while the
				// manager handles the result.
				stopModelessDialog();
				System.out.println("remoteInfoAvailable:"+remoteInfoAvailable);
				
				if (consoleManager!=null)
				{
					// Hands over this object; the manager reads the public fields filled in above.
					consoleManager.updateApplicationSoftwareInformation(this);
				}// end if;

			}// end if
		}// end try
		catch (MalformedURLException malformedUrlException)
		{
			stopModelessDialog();
			errorCode=25;
			System.err.println(ConsoleManager.getErrorText(errorCode));
			ConsoleCore.showErrorDialog(errorCode);				
		}// end try-catch
		catch (IOException ioException)
		{
			stopModelessDialog();
			errorCode=24;
			System.err.println(ConsoleManager.getErrorText(errorCode));
			System.out.println("remoteInfoAvailable:"+remoteInfoAvailable);
			ConsoleCore.showErrorDialog(errorCode);				
		}// end try-catch
		
	}// end ConsoleAuthorizationManager ########################################

	//##############################################################
	public HyperlinkListener createHyperLinkListener()
	{
		// Acts only on ACTIVATED events, so hover enter and exit are ignored. Frame links go to
		// the HTMLDocument so only the target frame changes; other links replace the whole page. A
		// failed load is reported through the error dialog instead of being thrown.
		return new HyperlinkListener()
	    {
	      public void hyperlinkUpdate (HyperlinkEvent e)
	      {
	        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
	        {
	          if (e instanceof HTMLFrameHyperlinkEvent)
	          {
	            ((HTMLDocument)html.getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent)e);
	          } else
	          {
	            try
	            {
	              html.setPage (e.getURL());
	            } catch (IOException ioe)
	            {
	            	// Writes the shared errorCode field, so a link failure replaces any code set
	            	// earlier by the constructor.
	            	errorCode=26;
	    			System.err.println(ConsoleManager.getErrorText(errorCode));
	    			ConsoleCore.showErrorDialog(errorCode);	
	            }// end try
	          }// end if
	        }// end if
	      }// end hiperlink update
	    };
	}// end createHyperLinkListener ########################################

	//##############################################################
	public void startModelessDialog(String title, String text)
	{
		// The frame only owns and positions the dialog; it is not made visible here.
		JFrame frame = new JFrame("Buscando...");
		modelessDialog = new JDialog(frame, title);
		
		URL img = this.getClass().getResource("/resources/images/process/p01.gif");
		// JLabel renders text that begins with <html> as HTML, so the image sits above the
		// message, which follows the <br>.
		String imagesrc="<img src=\""+img+"\" >";
		String htmlText="<html>"+imagesrc+"<br>"+text+"</html>";
		
		JLabel label = new JLabel (htmlText);
		
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.PLAIN, 12.0f));		
		
		// Lets the user dismiss the dialog early; stopModelessDialog later hides and disposes it
		// again.
		JButton closeButton = new JButton( "Close" );
		closeButton.addActionListener (new ActionListener()
	    {
	      public void actionPerformed (ActionEvent e) {
	    	  modelessDialog.setVisible (false);
	    	  modelessDialog.dispose ();
	      }// end action performed
	    });
		
		JPanel closePanel = new JPanel();
		// The glue before the button pushes it to the right edge, and the border leaves 5 pixels
		// below it and to its right.
		closePanel.setLayout( new BoxLayout( closePanel, BoxLayout.LINE_AXIS ) );
		closePanel.add( Box.createHorizontalGlue() );
		closePanel.add( closeButton );
		closePanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 5) );

		JPanel contentPane = new JPanel( new BorderLayout() );
		contentPane.add( label, BorderLayout.CENTER );
		contentPane.add( closePanel, BorderLayout.PAGE_END);
		contentPane.setOpaque( true );

		modelessDialog.setContentPane( contentPane );

		// The size comes from fixed ConsoleCore constants rather than from pack.
		int	width=ConsoleCore.ConsoleModelessDialog_WIDTH;
		int	height=ConsoleCore.ConsoleModelessDialog_HEIGHT;
		modelessDialog.setSize( new Dimension( width, height ));
		modelessDialog.setLocationRelativeTo( frame );
		// A modeless dialog returns from setVisible at once, so the constructor goes on to the
		// fetch while it is shown.
		modelessDialog.setVisible( true );
	}// end startModelessDialog ########################################
	
	//##############################################################

	public void stopModelessDialog()
	{
		// Calling this before startModelessDialog does nothing.
		if (modelessDialog!=null)
		{
			modelessDialog.setVisible (false);
      	  	modelessDialog.dispose ();			
		}// end if
	}// end stopModelessDialog ######################################################################
	
	//##############################################################
	
}// end ConsoleAuthorizationManager ########################################################################
