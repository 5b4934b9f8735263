package core2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ConsoleChangeMenu extends JFrame{

	static final long serialVersionUID = 1L;
	private JMenuBar firstMenu;
	    private JMenuBar secondMenu;

	    /**
	     * Both menu bars are built once and reused, so the listener can tell which one is active
	     * by identity.
	     */
	    public ConsoleChangeMenu(){
	        super("Dynamic Menu");
	        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	        ChangeMenuListener listener= new ChangeMenuListener(this);

	        // La creación del menú de una aplicación debe estar bien estructurado.
	        // Esto es un menú muy simple como ejemplo.
	        firstMenu=new FirstMenu(listener);
	        // The frame starts on the second menu; its "Go to menu 1" item switches to the first.
	        secondMenu=new SecondMenu(listener);

	        setJMenuBar(secondMenu);

	        JPanel fooPanel= new JPanel();
	        fooPanel.add(new JLabel("Select 'Options' for change menu"));
	        add(fooPanel);
	    }

	    /**
	     * Establecer un nuevo menú para este frame.
	     *
	     * @param newMenu un menú del tipo JMenuBar
	     */
	    public void setMenu(JMenuBar newMenu){
	        setJMenuBar(newMenu);
	        // Revalidates the layout so the new bar is shown.
	        validate();
	    }// end setMenu

	    /**
	     * Obtener el menú seleccionado para esta frame.
	     *
	     * @return JMenuBar
	     */
	    public JMenuBar getMenu(){
	        return getJMenuBar();
	    }// end getMenu
	    
	    // Creación del menú
	    // Puede tomar un escuchador para los eventos del menú o crear tu propio.

	    // menú con Options
	    class FirstMenu extends JMenuBar {

			private static final long serialVersionUID = -4697482731046857467L;

			public FirstMenu(ChangeMenuListener listener){
	            JMenu menu_options= new JMenu("Options");
	            JMenuItem menu_options_help= new JMenuItem("Help");
	            JMenuItem menu_options_changeMenu= new JMenuItem("Go to menu 2");

	            menu_options_changeMenu.addActionListener(listener);

	            menu_options.add(menu_options_help);
	            menu_options.add(menu_options_changeMenu);
	            add(menu_options);
	        }// end FirstMenu
	    }// end FirstMenu
	    
	    // menú con Edit y Options
	    class SecondMenu extends JMenuBar{
		
			private static final long serialVersionUID = -1991397704913469398L;

			public SecondMenu(ChangeMenuListener listener){
	            JMenu menu_edit= new JMenu("Edit");
	            JMenuItem menu_edit_copy= new JMenu("Copy");
	            JMenuItem menu_edit_paste= new JMenu("Paste");
	            menu_edit.add(menu_edit_copy);
	            menu_edit.add(menu_edit_paste);

	            JMenu menu_options= new JMenu("Options");
	            JMenuItem menu_options_changeMenu= new JMenuItem("Go to menu 1");

	            menu_options_changeMenu.addActionListener(listener);
	            menu_options.add(menu_options_changeMenu);
	            add(menu_edit);
	            add(menu_options);
	        }// end SecondMenu
	    }// end SecondMenu

	    // una clase que implementa un escuchador de eventos para el menú
	    class ChangeMenuListener implements ActionListener{
	        private ConsoleChangeMenu parentFrame;
	        public ChangeMenuListener(ConsoleChangeMenu parentFrame){
	            this.parentFrame=parentFrame;
	        }

	        public void actionPerformed(ActionEvent e){
	            System.out.println("change");
	            // Any bar other than firstMenu, including null, switches to firstMenu.
	            if (parentFrame.getMenu().equals(firstMenu)){
	                System.out.println("go to menu 2");
	                parentFrame.setMenu(secondMenu);
	            } else {
	                System.out.println("go to menu 1");
	                parentFrame.setMenu(firstMenu);
	            }// end if
	        }// end actionPerformed
	    }// end ChangeMenuListener - EventListener for menu

	 //##############################################################
	    
	    public static void main(String[] args){
	        ConsoleChangeMenu demo= new ConsoleChangeMenu();
	        demo.pack();
	        demo.setVisible(true);
	    }// end main
}// end ConsoleChangeMenu ########################################################################
