/*
 * A Swing form that shows a notification balloon on one of the tray icons supplied by a
 * ConsoleTrayIcon. Radio groups choose the icon index (0 to 3) and the balloon kind, text fields
 * give the title, message and display time, and check boxes set sound and Unicode conversion.
 * Pressing the button reads every control, builds a flags value and calls showBalloon on the
 * chosen icon. Closing the window only hides it.
 */
package core2;

import com.velnevia.trayicon.TrayIconException;
import com.velnevia.trayicon.WindowsTrayIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

	/**
	 * Balloon Window
	 */
class ConsoleBalloonBox extends JFrame {
	public static final long serialVersionUID = 1;	
    /**
     * Must be non-null: the balloon listener and updateButtons both fetch icons from it by index.
     */
    ConsoleTrayIcon m_Parent;
    JRadioButton m_task1, m_task2, m_task3, m_task4;
    JRadioButton m_Info, m_Warning, m_Error, m_None;
    JTextField m_Title, m_Message, m_Time;
    JCheckBox m_Sound, m_Unicode;

    public ConsoleBalloonBox( ConsoleTrayIcon parent ) {
        super( "TrayIcon Balloon" );
        m_Parent = parent;

        JPanel panel = new JPanel();
        panel.setLayout( new BorderLayout( 3, 3 ) );

        JPanel select = new JPanel();
        select.setLayout( new BorderLayout( 3, 3 ) );

        JPanel p1 = new JPanel();
        ButtonGroup g1 = new ButtonGroup();
        p1.setLayout( new GridLayout( 0, 1 ) );
        p1.add( m_task1 = new JRadioButton ( "task1" ) );
        p1.add( m_task2 = new JRadioButton ( "task2" ) );
        p1.add( m_task3 = new JRadioButton ( "task3" ) );
        p1.add( m_task4 = new JRadioButton ( "task4" ) );
        // Each ButtonGroup allows one selection at a time. Preselecting task1 and Info means the
        // listener starts with a defined choice.
        m_task1.setSelected( true );
        g1.add( m_task1 ); g1.add( m_task2 ); g1.add( m_task3 ); g1.add( m_task4 );
        select.add( p1, BorderLayout.WEST );

        JPanel p2 = new JPanel();
        ButtonGroup g2 = new ButtonGroup();
        p2.setLayout( new GridLayout( 0, 1 ) );
        p2.add( m_Info = new JRadioButton( "Info" ) );
        p2.add( m_Warning = new JRadioButton( "Warning" ) );
        p2.add( m_Error = new JRadioButton( "Error" ) );
        p2.add( m_None = new JRadioButton( "None" ) );
        m_Info.setSelected( true );
        g2.add( m_Info ); g2.add( m_Warning ); g2.add( m_Error ); g2.add( m_None );
        select.add( p2, BorderLayout.EAST );
        select.add( m_Sound = new JCheckBox( "Sound" ), BorderLayout.NORTH );
        select.add( m_Unicode = new JCheckBox( "Unicode Conversion" ), BorderLayout.SOUTH );
        // The box's initial state and its enabled state both come from hasUnicodeConversion with
        // the arguments shown; the listener later writes the setting back with argument 2.
        m_Unicode.setSelected( WindowsTrayIcon.hasUnicodeConversion( 2 ) );
        m_Unicode.setEnabled( WindowsTrayIcon.hasUnicodeConversion( 1 ) );
        m_Sound.setSelected( true );

        JPanel p3 = new JPanel();
        p3.setLayout( new GridLayout( 0, 1 ) );
        p3.add( new JLabel( "Title:" ) );
        p3.add( new JLabel( "Message:" ) );
        p3.add( new JLabel( "Time:" ) );
        JPanel p4 = new JPanel();
        p4.setLayout( new GridLayout( 0, 1 ) );
        p4.add( m_Title = new JTextField( 25 ) );
        p4.add( m_Message = new JTextField( 25 ) );
        p4.add( m_Time = new JTextField( 25 ));
        m_Title.setText( "Nexo ConsolaVirtual" );
        m_Message.setText( "contenido del mensaje" );
        // Same value as the listener's fallback timeout, so clearing the field changes nothing.
        m_Time.setText( "10000" );
        JPanel p5 = new JPanel();
        p5.setLayout( new BorderLayout( 3, 3 ) );
        p5.add( p3, BorderLayout.WEST );
        p5.add( p4, BorderLayout.EAST );
        panel.add( p5, BorderLayout.NORTH );

        JPanel p6 = new JPanel();
        p6.setLayout(new BorderLayout(3,3));
        p6.add(select, BorderLayout.NORTH);
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());
        JButton button = new JButton("Show Balloon", new ImageIcon(ConsoleTrayIcon.loadImage("tray/trayBalloon.gif") ) );
        buttons.add(button, BorderLayout.CENTER);
        p6.add(buttons, BorderLayout.SOUTH);
        panel.add(p6, BorderLayout.SOUTH);

        button.addActionListener( new BalloonListener() );
        this.addWindowListener( new CloseWindowListener() );
        panel.setBorder( new EmptyBorder( 4, 4, 4, 4 ) );
        this.setContentPane(panel);
        pack();
    }

    public void updateButtons() {
        // Only the first task button follows its icon's visibility; the other three stay as they
        // are.
        m_task1.setEnabled( m_Parent.getIcon( 0 ).isVisible() );
    }

    private class BalloonListener implements ActionListener {
        public void actionPerformed( ActionEvent evt ) {
            // Defaults used when no control overrides them: icon index 0, flags 0, and 10000 for
            // the timeout.
            int icon = 0;
            int flags = 0;
            int timeout = 10000;
            boolean unicode_cnv = false;

            // Only one radio in the group is selected, so at most one of these assigns; for
            // example, task3 gives icon 2.
            if ( m_task2.isSelected() ) icon = 1;
            if ( m_task3.isSelected() ) icon = 2;
            if ( m_task4.isSelected() ) icon = 3;

            // Example: Warning with Sound unchecked gives 2 | 0x10 = 0x12; None with Sound checked
            // leaves 0.
            if ( m_Info.isSelected() ) flags = 1;
            if ( m_Warning.isSelected() ) flags = 2;
            if ( m_Error.isSelected() ) flags = 3;
            // 0x10 suppresses the balloon sound
            if ( !m_Sound.isSelected() ) flags |= 0x10;

            if ( m_Unicode.isSelected() ) unicode_cnv = true;

            try {
                // Text such as "abc" keeps 10000; any parseable integer, negative included, is
                // passed on unchanged.
                timeout = Integer.parseInt( m_Time.getText() );
            } catch ( NumberFormatException nfe ) { /* nothing, use default */ }

            String title = m_Title.getText();
            String message = m_Message.getText();

            WindowsTrayIcon ticon = m_Parent.getIcon( icon );

            try {
                // The conversion setting is applied right before the call, so the balloon uses the
                // current check box state.
                WindowsTrayIcon.enableUnicodeConversion( 2, unicode_cnv );
                ticon.showBalloon( message, title, timeout, flags );
            } catch ( TrayIconException tie ) {
                // A failure is only printed; the form stays open for another try.
                System.out.println( "Error showing balloon message" );
            }
        }
    }
    
    private class CloseWindowListener extends WindowAdapter {
        public void windowClosing( WindowEvent evt ) {
            // Hiding rather than disposing keeps the same window, with the values typed into it,
            // ready to be shown again.
            setVisible( false );
        }
    }
}
