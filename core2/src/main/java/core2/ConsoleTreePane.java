package core2;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ConsoleTreePane extends ConsoleModule {
  private static final long serialVersionUID = 1L;

  ConsoleManager consoleManager;

  JTree tree;
  protected DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(getString("ConsoleTreePane.root"));
  String resURL = new String();
  int treePathMax = 1000;
  boolean enableRequest = true;
  boolean enableControlPanel = true;
  boolean enableReset = false;
  boolean enableSave = true;
  boolean bAgendaCentralUpdated = false;
  
  private int newNodeSuffix = 1;
  private static String ADD_COMMAND = "add";
  private static String REMOVE_COMMAND = "remove";
  private static String CLEAR_COMMAND = "clear";
  private static String SAVE_COMMAND = "save";
  private ConsoleTreeCore treePanel;

  public ConsoleTreePane(ConsoleManager consoleMgr) {
    super(consoleMgr, "ConsoleTreePane","desktop/dt002.gif");
    
    this.consoleManager = consoleMgr;
    initializePaths();

    getDemoPanel().add(createTree(), BorderLayout.CENTER);
    
    if (enableControlPanel) getDemoPanel().add(addTreeControlPanel(), BorderLayout.SOUTH);
  }

  //inicializa los path para la carga de la agenda desde un archivo
  public void initializePaths()
  {
    resURL = getClass().getResource("/resources/").toString();
    // Drops the "file:/" prefix of the resource URL and decodes the rest (%20 is a space), so that
    // what is left can be used as a file path. This only holds when the resources come from a
    // directory; a URL such as "jar:file:/..." would leave a string that is not a path.
    resURL = URI.create(resURL).getSchemeSpecificPart().substring(1);
  }

  public static void main(String[] args){
    //--Testing Code...--//
    ConsoleTreePane pane = new ConsoleTreePane(null);
    pane.mainImpl();   
  }
  
  public JPanel addTreeControlPanel()  {
    //Add...
    JButton addButton = new JButton("Agregar");
    addButton.setActionCommand(ADD_COMMAND);
    addButton.setToolTipText("<html>Agregar nueva entrada<br>en la <font color=blue>rama seleccionada</font></html>");
    
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Add");
        // The suffix increases for the whole lifetime of the pane and is never reset, not even by
        // clear, so new entry names stay distinct from each other.
        treePanel.addObject("NuevaEntrada(" + newNodeSuffix++ + ")");
      }
    });
  
    //Remove...
    JButton removeButton = new JButton("Remover");
    removeButton.setActionCommand(REMOVE_COMMAND);
    removeButton.setToolTipText("<html>Remover la <font color=blue>entrada</font><br>o la <font color=blue>rama seleccionada</font></html>");
  
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Remove");
        treePanel.removeCurrentNode();
      }
    });
      
    //Clear... (All)
    JButton clearButton = new JButton("Iniciar");
    clearButton.setActionCommand(CLEAR_COMMAND);
    clearButton.setToolTipText("<html>Inicializar <font color=blue>todos</font> los datos<br>de la agenda</html>");
  
    clearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("Clear");
        treePanel.clear();
      }
    });
    // The clear button is disabled and left out of the panel unless enableReset is set, and
    // enableReset starts false.
    clearButton.setEnabled(enableReset);
    
    //...save()...
    JButton saveButton = new JButton("Guardar");
    saveButton.setActionCommand(SAVE_COMMAND);
    saveButton.setToolTipText("<html>Guardar los <font color=blue>cambios</font><br>realizados</html>");
  
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println(SAVE_COMMAND);
        saveDataTree();
      }
    });
    saveButton.setEnabled(enableSave);
    
    //..Create a new panel so we can control the layout of the buttons.
    JPanel panel = new JPanel(new GridLayout(0,3));

    //..Add the buttons.
    panel.add(addButton);

    //..add the remove button
    panel.add(removeButton);

    //..add the clearAll button if required
    if (enableReset) {
      panel.add(clearButton);
    }
    
    //..add the save button if required
    if (enableSave) {
      panel.add(saveButton);
    }
    
    return panel;
  }
  
  /**
   * Llama al número seleccionado en la agenda.
   */
  public void actionLLamaNroAgendaPC() {
    try {
      // Throws if nothing is selected. The catch block below turns that case into a printed
      // message, so no call is placed.
      String data = tree.getSelectionModel().getSelectionPath().getLastPathComponent().toString();

      System.out.println("validating:" + data);
      String message = new String();
      if (isValidPhoneNumber(data)) {
        
        // A status of 0 means the extension has not been picked up yet, so the user is asked to
        // lift the handset and no request is sent.
        if (consoleManager.getMiInternoStatus() == 0) {
          message = "Para llamar al número: " + data + "\nprimero debe descolgar";
          consoleManager.showCallOnProgress(message);
        }
        else {    
          // enableRequest lets the call be displayed without actually sending the request. The
          // progress message is shown either way.
          if (enableRequest) consoleManager.requestLLamaNroAgendaPC(data);

          message = "LLamando al número: " + data;
          consoleManager.showCallOnProgress(message);
        }
      }
    } catch (Exception ex) {System.out.println("actionLLamaNroAgendaPC:" + ex.getMessage());}
  }
  
  /**
   * Búsqueda del nombre en la agenda a partir del número en cuestión.
   */
  public String searchOnTree(String phoneNumber) {
    boolean found = false;
    String phoneName = null;
    
    ConsoleTreeFindAction treeFindAction = new ConsoleTreeFindAction(tree);
    found = treeFindAction.findString(phoneNumber);
    
    if (found) {
      phoneName = treeFindAction.foundPath; 
    }
    
    return phoneName;
  }

  /**
   * Guía sobre funcionalidades de edición.
   */
  public void actionEditFunction() {
    String message = new String("Pulse <F2> para editar el item seleccionado,\n" +
                    "<Enter> para aceptar los cambios, o\n<Escape> para descartarlos.\n\n" +
                    "Para llamar a un número:\n<doble click> sobre el mismo, o\n" +
                    "<click derecho> y la opción <LLamar>\n");
    consoleManager.showMessage(message);
  }
  
  /**
   * Búsqueda sobre la agenda telefónica.
   */
  public void actionSearchFunction() {
    System.out.println("actionSearchFunction");
    
    try {
      // Search is started by synthesizing Ctrl+B, the key that the installed ConsoleTreeFindAction
      // is presumably bound to. The keystroke goes to whichever component has focus at that
      // moment.
      Robot robot = new Robot();
      // The 100 ms delays give the popup time to close and focus to return before the keys are
      // pressed, and keep each key down long enough to register.
      robot.delay(100);

      robot.keyPress(KeyEvent.VK_CONTROL);
      robot.keyPress(KeyEvent.VK_B);
      robot.delay(100);
      robot.keyRelease(KeyEvent.VK_B);
      robot.keyRelease(KeyEvent.VK_CONTROL);
      
    } catch (AWTException e) {
      e.printStackTrace();
    }
    
  }
  
  /**
   * menuitem: Siguiente.
   */
  public void actionNextSearchFunction() {
    System.out.println("actionNextSearchFunction");
    
    try {
      Robot robot = new Robot();
      robot.delay(100);

      // Moves the selection one row down through the focused tree, which steps to the next match
      // only in the sense of the next visible row.
      robot.keyPress(KeyEvent.VK_DOWN);
      robot.delay(100);
      robot.keyRelease(KeyEvent.VK_DOWN);
      
    } catch (AWTException e) {
      e.printStackTrace();
    }
    
  }
  /**
   * menuitem: Anterior.
   */
  public void actionPrevSearchFunction() {
    System.out.println("actionPrevSearchFunction");
    
    try {
      Robot robot = new Robot();
      robot.delay(100);

      robot.keyPress(KeyEvent.VK_UP);
      robot.delay(100);
      robot.keyRelease(KeyEvent.VK_UP);
      
    } catch (AWTException e) {
      e.printStackTrace();
    }
    
  }
  
  /**
   * Construye un árbol editable.
   * @return JScrollPane
   */
  public JScrollPane createTree() {
    
    /* Crear un árbol, permitir su edición, agregando un escuchador
     * para la opción de menú LLamar
     */    
    treePanel = new ConsoleTreeCore();
    tree = treePanel.tree;  //se obtuvo el árbol creado por ConsoleTreeCore
    
    new ConsoleTreeFindAction().install(tree);
    
    //cargar los nodos con datos de la agenda telefónica
    populateParsingData(); //carga desde el archivo de la agenda
    System.out.println("#PhoneBook:populated");

    /* Permitir solo que un item sea seleccionado */
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    /* Habilitar la función de menú contextual */
    tree.addMouseListener(new MouseAdapter() {
      private void maybeShowPopup(MouseEvent e) {
        // Called from both mousePressed and mouseReleased, because the popup trigger arrives on
        // press on some platforms and on release on others.
        if (e.isPopupTrigger() && tree.isEnabled()) {
          Point p = new Point(e.getX(), e.getY());
          // getClosestRowForLocation returns the nearest row even when the click lands below the
          // last one, and returns -1 only for an empty tree. The range check covers that case.
          int rowIndex = tree.getClosestRowForLocation(p.x,p.y);
          
          if (rowIndex >= 0 && rowIndex < tree.getRowCount()) {
            System.out.println("[createContextMenu]<" + rowIndex + "|" + ">");
            JPopupMenu contextMenu = createContextMenu(rowIndex); //aqui se creo el menu `click derecho`
            
            if (contextMenu != null && contextMenu.getComponentCount() > 0) {
              contextMenu.show(tree, p.x, p.y);
            }
          }
        }
      }
      public void mousePressed(MouseEvent evt) {
        maybeShowPopup(evt);
        if (((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) && 
              evt.getClickCount() == 2) {
          Point p = new Point(evt.getX(), evt.getY());
          int rowIndex = tree.getClosestRowForLocation(p.x,p.y);
          System.out.println("$$doubleClicked<" + rowIndex + "><" + ">");
        }
      }
      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }
      public void mouseClicked(MouseEvent e) {
        // A double click on any row attempts a call. The call only goes ahead if the selected
        // node's text starts with a digit.
        if (e.getClickCount() == 2) { //Two clicks on a button
          actionLLamaNroAgendaPC();
        }
      }
    });

    tree.setCellEditor(new ConsoleTreeCellEditor(tree, 
                                     (DefaultTreeCellRenderer) tree.getCellRenderer()));
    tree.setEditable(true);

    /* Poner el árbol en un panel con deslizador */
    return new JScrollPane(tree);
  }

  /**
   * Carga el árbol con datos de la agenda telefónica, generada desde un archivo.
   */
  public void populateParsingFile() {
    DefaultMutableTreeNode category = null;
    DefaultMutableTreeNode subcateg = null;
    DefaultMutableTreeNode typephone = null;
    String line;
    char linetype;
    
    final URL url = getClass().getResource("/resources" + ConsoleCore.PHONEBOOK_PATHNAME);

    InputStream is = null;
    InputStreamReader isr;
    BufferedReader reader;
    try {
      is = url.openStream();
      isr = new InputStreamReader(is);
      reader = new BufferedReader(isr);
      //>> Each time a readLine() gets the next line until there is nothing left
      for (line = reader.readLine(); line != null; line = reader.readLine()) {
        // An empty line is mapped to ' ' so that charAt(0) is not called on an empty string. Every
        // other line needs at least two characters, because substring(2) drops the type letter and
        // its separator, for example "C Contactos" becomes "Contactos".
        linetype = line.isEmpty() ? ' ' : line.charAt(0);
        switch (linetype) {
        // As in populateParsingData, only categories are created through treePanel.addObject, so
        // the model reports the new top-level node. The lower levels are attached to it before the
        // tree is shown.
        case 'C': category = treePanel.addObject(null, line.substring(2));
                  break;
        // Each level is attached only when its parent level has already been seen; an S, T or N
        // line that appears before its parent is silently dropped.
        case 'S': if (category != null) {
                  subcateg = new DefaultMutableTreeNode(line.substring(2));
                  category.add(subcateg);
                  }
                  break;
        case 'T': if (subcateg != null) {
                  typephone = new DefaultMutableTreeNode(line.substring(2));
                  subcateg.add(typephone);
                  }
                  break;
        case 'N': if (typephone != null)
                    typephone.add(new DefaultMutableTreeNode(line.substring(2)));
                  break;
        }
      }
    } catch (IOException e) {
      System.err.println("IOException: " + e.getMessage());
    } finally {
      try { if (is != null) is.close(); } catch (IOException e) { }
    }
  }

  /**
   * Carga el árbol con datos de la agenda telefónica, leídos del archivo de recursos.
   */
  public void populateParsingData() {
    DefaultMutableTreeNode category = null;
    DefaultMutableTreeNode subcateg = null;
    DefaultMutableTreeNode typephone = null;
    DefaultMutableTreeNode phone = null;
    String line;
    char linetype = ' ';
    
    final URL url = getClass().getResource("/resources" + ConsoleCore.PHONEBOOK_PATHNAME);
    
    InputStream is = null;
    InputStreamReader isr;
    BufferedReader reader;
    try {
      is = url.openStream();
      isr = new InputStreamReader(is);
      reader = new BufferedReader(isr);
      //>> Each time a readLine() gets the next line until there is nothing left
      for (line = reader.readLine(); line != null; line = reader.readLine()) {
        if (ConsoleCore.debugger.debugReadingDataPhoneBook) System.out.println("readingData:" + "<"+ line + ">");
        if (!line.isEmpty()) linetype = line.charAt(0);
        else linetype = ' ';

        switch (linetype) {
        // Only categories are created through treePanel.addObject, presumably so the model reports
        // the new top-level node. The lower levels are attached to it before the tree is shown.
        case 'C': category = treePanel.addObject(null, line.substring(2));
                  break;
        case 'S': if (category != null) {
                  subcateg = new DefaultMutableTreeNode(line.substring(2));
                  category.add(subcateg);
                  }
                  break;
        case 'T': if (subcateg != null) {
                  typephone = new DefaultMutableTreeNode(line.substring(2));
                  subcateg.add(typephone);
                  }
                  break;
        case 'N': if (typephone != null) {
                    phone = new DefaultMutableTreeNode(line.substring(2));
                    typephone.add(phone);
                    }
                  break;
        case 'U': 
                 //leer el flag de actualización con la BD central
                 if (line.charAt(2) == '1') bAgendaCentralUpdated = true;
                 else bAgendaCentralUpdated = false;
                 // Copied into ConsoleCore so that saveDataTree, which reads the value back from
                 // there, writes the same flag.
                 // consoleManager is null when started through main.
                 if (consoleManager != null) consoleManager.consoleCore.bAgendaGeneralUpdated = bAgendaCentralUpdated;
                   
                 System.out.println("##U:" + line.charAt(2) + "(" + bAgendaCentralUpdated + ")");
                 break;
        }
      }
      isr.close(); //close the resources.
      is.close();
    } catch (IOException ex) {
      System.err.println("IOException: " + ex.getMessage());
    } catch (Exception ex) {
      //agenda no disponible o con formato inválido
      ConsoleCore.showErrorDialog(21);
    } finally {
      // also on an error, so the file is not left open
      try { if (is != null) is.close(); } catch (IOException e) { }
    }
  }

  /**
   * Recorrer el árbol resultante y almacenarlo en el archivo de la agenda, una línea por item.
   */
  public void saveDataTree() {
    boolean expanded = true;
    String dataLine = new String();
    
    System.out.println("$saveDataTree");
    
    //expandir árbol
    expandAll(treePanel.tree, expanded);

    //obtener los PATH's de todos los items visibles (árbol ya expandido)
    TreePath[] treePath = new TreePath[treePathMax];
    // getPaths returns a new array, so the treePathMax-sized array created above is thrown away;
    // treePathMax sets no limit on the number of lines saved.
    treePath = getPaths(treePanel.tree, expanded);

    BufferedWriter bw = null;
    try {

    //Get the system's line separator.
    String newLine = System.getProperty("line.separator");

    //create BufferedWriter for output to file
    resURL = getClass().getResource("/resources").toString();
    // Same prefix removal as in initializePaths. The resulting path is where the phone book is
    // overwritten, so the written file is the same one that populateParsingData reads through
    // getResource.
    resURL = URI.create(resURL).getSchemeSpecificPart().substring(1);
    // The leading slash of a Unix path went with the prefix: put it back, as ConsoleCore does.
    if (ConsoleCore.ConsolePlatform==ConsoleCore.Platform.LINUX) resURL = "/" + resURL;
    String fileName = resURL + ConsoleCore.PHONEBOOK_PATHNAME;
    System.out.println("#saveDataTree:" + fileName);
    
    //--- archivo --- original para grabar la información de la agenda
    boolean append = false;
    // append is false, so the phone book file is truncated and rewritten as a whole on every save.
    FileWriter fw = new FileWriter(fileName, append);
    bw = new BufferedWriter(fw);

    //--- DB ---
    //escribir línea `U 1`: si la base de contactos fue importada desde la Central
    if (consoleManager != null) bAgendaCentralUpdated = consoleManager.consoleCore.bAgendaGeneralUpdated;
    
    // The U line is always written first so that the loader can restore bAgendaGeneralUpdated
    // before it builds any nodes.
    if (bAgendaCentralUpdated)
      dataLine = "U " + 1;
    else
      dataLine = "U " + 0;
    
    bw.write(dataLine + newLine);
    
    //save tree
    for (int i = 0; i < treePath.length; i++) {
      // Each path becomes one line whose letter comes from its depth. For example [root, Cat0,
      // Sub0, Typ0, Num0] has 5 components, so it is written as "N Num0". The root path itself
      // gives "R ..." on the first line after the U line.
      dataLine = parserTokens(treePath[i]);
      System.out.println("<" + dataLine + ">");
      bw.write(dataLine + newLine);
    }

    //before close, flush
    bw.flush();
    
    //close
    bw.close(); 

    //reporte en el debug
    System.out.println("saveDataTree: " + treePath.length + " lines");
     
    //contraer árbol
    expanded = false;
    // The collapse only runs after a successful write. If an exception occurs, the tree is left
    // fully expanded.
    expandAll(treePanel.tree, expanded);
     
    } catch (IOException ex) {
      System.err.println("IOException: " + ex.getMessage());
      ConsoleCore.showErrorDialog(21, "saveDataTree");
    } catch (Exception ex) {
      System.err.println("IOException: " + ex.getMessage());
      ConsoleCore.showErrorDialog(21, "saveDataTree");
    } finally {
      try { if (bw != null) bw.close(); } catch (IOException e) { }
    }
    
  }

  /**
   * Traduce el PATH de un item a un token para su almacenamiento.
   * @param tp de tipo TreePath.
   * @return dataLine de tipo String.
   */
  public String parserTokens(TreePath tp) {
    String dataLine = new String();
    int last = 0;
    String nodeToken = new String();
    char lineType = '#';

    //p:"[Agenda Telefónica, C3, S0, T1, N0]": 5 componentes, el último "N0"
    // Taken from the path's components, not from its text, so a node name that contains a comma
    // is written whole.
    last = tp.getPathCount();
    nodeToken = tp.getLastPathComponent().toString();
    // Depth is the number of components in the path, so the root is 1 and a number leaf is 5. The
    // loaders read back only C, S, T, N and U lines; R lines and any '#' lines, used for depth 6
    // and above, are ignored on reload.
    lineType = convertIndexToID(last);
    dataLine = lineType + " " + nodeToken;

    return dataLine;
  }
  
  /**
   * Definir el identificador tipo caracter dependiendo de la profundidad del path.
   * @param iDepth de tipo entero.
   * @return symbol de tipo caracter.
   */
  public char convertIndexToID(int iDepth) {
    char symbol = '#';
    
    switch (iDepth){
    case 0: symbol = '#'; //-> Comentario
          break;
    case 1: symbol = 'R';
          break;
    case 2: symbol = 'C'; //Categoria
          break;
    case 3: symbol = 'S'; //SubCateg
          break;
    case 4: symbol = 'T'; //TipoTel
          break;
    case 5: symbol = 'N'; //NroTel
          break;
    default: symbol = '#'; //-> Comentario
    }
    
    return symbol;
  }
  
  /**
   * Agregar un nuevo item a la agenda telefónica.
   * @param name1 cadena de caracteres de tipo String, nombre del contacto.
   * @param name2 cadena de caracteres de tipo String, número telefónico.
   */
  public void populateEntryOnAgenda(String name1, String name2) {
    String p1Name = new String(name1);
    String c1Name = new String(name2);
    
    // The contact goes in as a new top-level node with the number as its child. When saved, these
    // are written as C and S lines and not at the depth of a number.
    DefaultMutableTreeNode p1 = treePanel.addObject(null /*parent*/, p1Name /*child*/);
    treePanel.addObject(p1, c1Name);

    //guarda una copia en el disco
    saveDataTree();
  }
  
  /**
   * Agregar un número telefónico, con formato.
   * @param numero cadena de caracteres de tipo String, número telefónico.
   */
  public void insertNumberToSelectedContact(String numero) {
    /** agrega al nodo una rama (o hoja) con el nuevo número telefónico */
    treePanel.addObject(numero);

    //guarda una copia en el disco
    saveDataTree();
  }
  
  /**
   * Genera los nodos de la agenda central a partir de los datos de ConsoleCore.
   */
  public void populateTreeAgenda() {
    int iNode = 0,
        jNode = 0,
        kNode = 0,
        mNode = 0;
    int iNodeMax = 1,   //general
        jNodeMax = 50,  //contactos
        kNodeMax = 1,   //numero telefónico
        mNodeMax = 0;
    
    String cat = new String(),
           sub = new String(),
           typ = new String(),
           num = new String();

    DefaultMutableTreeNode c = new DefaultMutableTreeNode();
    
      for (iNode = 0; iNode < iNodeMax; iNode++) { 
        cat = new String("AgendaCentral");
        c = treePanel.addObject(null /*parent*/, cat /*child*/);
     
        for (jNode = 0; jNode < jNodeMax; jNode++) { //50
          sub = new String("Nombre" + (jNode+1) );
          DefaultMutableTreeNode s = new DefaultMutableTreeNode(sub);

          c.add(s);

              for (kNode = 0; kNode < kNodeMax; kNode++) { //1
                // Reads Agenda entries 1 to 50, so Agenda must hold at least 51 entries. Index 0
                // is never used.
                typ = new String(consoleManager.consoleCore.Agenda[jNode+1].numero);
                DefaultMutableTreeNode t = new DefaultMutableTreeNode(typ);
                s.add(t);
              
                  for (mNode = 0; mNode < mNodeMax; mNode++) { //0
                    num = new String("Num" + mNode);
                    DefaultMutableTreeNode n = new DefaultMutableTreeNode(num);

                    t.add(n);
                  } //mNode: number
              } //kNode: numeracion

          } //jNode: nombre

      } //iNode: general

      // Marks the phone book as imported from the central system, so the next save writes "U 1".
      bAgendaCentralUpdated = true;
      consoleManager.consoleCore.bAgendaGeneralUpdated = bAgendaCentralUpdated;
  }
  
  /**
   * Genera nodos de ejemplo.
   */
  public void populateTree() {
    int iNode = 0,
        jNode = 0,
        kNode = 0,
        mNode = 0,
        iNodeMax = 5,   //Categoria
        jNodeMax = 4,   //SubCateg
        kNodeMax = 3,   //TipoTel
        mNodeMax = 2;   //NroTel

    String cat = new String(),
           sub = new String(),
           typ = new String(),
           num = new String();
    DefaultMutableTreeNode c = new DefaultMutableTreeNode();
    
      for (iNode = 0; iNode < iNodeMax; iNode++) { 
        cat = new String("Cat" + iNode);
        c = treePanel.addObject(null /*parent*/, cat /*child*/);
     
        for (jNode = 0; jNode < jNodeMax; jNode++) { 
          sub = new String("Sub" + jNode);
          DefaultMutableTreeNode s = new DefaultMutableTreeNode(sub);
          c.add(s);

          for (kNode = 0; kNode < kNodeMax; kNode++) {  
              typ = new String("Typ" + kNode);
              DefaultMutableTreeNode t = new DefaultMutableTreeNode(typ);
              s.add(t);
            
              for (mNode = 0; mNode < mNodeMax; mNode++) { 
                num = new String("Num" + mNode);
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(num);
                t.add(n);
              } //mNode: number
                                 
          } //kNode: leaf
                      
        } //jNode: ramas

      } //iNode: cabeceras

  }

  /**
   * Obtiene los PATH's ya sean para los items expandidos o contraídos.
   * @return arreglo de TreePath's.
   */
  public TreePath[] getPaths(JTree tree, boolean expanded) {
    TreeNode root = (TreeNode)tree.getModel().getRoot();
    List<Object> list = new ArrayList<Object>();
    getPaths(tree, new TreePath(root), expanded, list);
    return list.toArray(new TreePath[list.size()]);
  }

  /**
   * Obtiene los PATH's, formando parte de este método.
   */
  public void getPaths(JTree tree, TreePath parent, boolean expanded, List<Object> list) {
    // Return if only visible items are requested and this one is not visible
    if (expanded && !tree.isVisible(parent)) {
      return;
    }
    
    list.add(parent);
    
    // Iterate throughout children
    TreeNode node = (TreeNode)parent.getLastPathComponent();
    
    // getChildCount is never negative, so this test is always true and every child is visited.
    if (node.getChildCount() >= 0) {
      for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
        TreeNode n = (TreeNode)e.nextElement();
        TreePath path = parent.pathByAddingChild(n);
        getPaths(tree, path, expanded, list);
      }
    }

  }
  
  /**
   * Expande o contrae el árbol que recibe como parametro.
   * @param tree de tipo JTree.
   * @param expand de tipo booleano: true => expand,false => collapse.
   */
  public void expandAll(JTree tree, boolean expand) {
    TreeNode root = (TreeNode)tree.getModel().getRoot();
    expandAll(tree, new TreePath(root), expand);
  }

  /**
   * Proceso recursivo que expande o cierra los nodos de un árbol.
   * @param tree
   * @param parent
   * @param expand de tipo booleano: true => expand,false => collapse.
   */
  private void expandAll(JTree tree, TreePath parent, boolean expand) {
    TreeNode node = (TreeNode) parent.getLastPathComponent();
    
    if (node.getChildCount() >= 0) {
      for (Enumeration<?> e = node.children(); e.hasMoreElements(); ) {
        TreeNode n = (TreeNode)e.nextElement();
        TreePath path = parent.pathByAddingChild(n);
        expandAll(tree, path, expand);
      }
    }

    // Children are handled before the parent. When collapsing, inner nodes are therefore closed
    // first, so that reopening the parent does not reveal expanded descendants.
    if (expand) {
      tree.expandPath(parent);
    } else {
      tree.collapsePath(parent);
    }     
  }
  
  /**
   * Menú contextual.
   */
  private JPopupMenu createContextMenu(final int rowIndex) {
    // columnIndex is fixed at 3, so the Editar item stays enabled and the case-2 viewer items are
    // never added.
    int columnIndex = 3;
    
    JPopupMenu contextMenu = new JPopupMenu();
    
    JMenuItem callMenuItem = new JMenuItem();
    callMenuItem.setText("LLamar");
    callMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionLLamaNroAgendaPC();
      }
    });   
    contextMenu.add(callMenuItem);

    JMenuItem sendMenuItem = new JMenuItem();
    sendMenuItem.setText("Enviar SMS");
    sendMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String infoMsg = "<html>Interfase de datos<br><font color=red><b>no configurada</b></font><br>para esta operación.</html>";

        consoleManager.showMessage(infoMsg);
      }
    });   
    contextMenu.add(sendMenuItem);    

    contextMenu.addSeparator();
    
    JMenuItem captureMenuItem = new JMenuItem();
    captureMenuItem.setText("Buscar");
    captureMenuItem.setEnabled(true);
    captureMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionSearchFunction();
      }
    });
    contextMenu.add(captureMenuItem);    

    JMenuItem nextSearchMenuItem = new JMenuItem();
    nextSearchMenuItem.setText("Siguiente");
    nextSearchMenuItem.setEnabled(true);
    nextSearchMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionNextSearchFunction();
      }
    });
    contextMenu.add(nextSearchMenuItem);    

    JMenuItem prevSearchMenuItem = new JMenuItem();
    prevSearchMenuItem.setText("Anterior");
    prevSearchMenuItem.setEnabled(true);
    prevSearchMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionPrevSearchFunction();
      }
    });
    contextMenu.add(prevSearchMenuItem);    

    contextMenu.addSeparator();
    
    JMenuItem editMenuItem = new JMenuItem();
    editMenuItem.setText("Editar");
    editMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.out.println("celledit:<" + rowIndex + ">");
        actionEditFunction();                   // guia sobre el anterior y forma alternativa de edición
      }
    });
    
    switch (columnIndex) {
      case 2:
               editMenuItem.setEnabled(false);
               break;
      case 1:
               editMenuItem.setEnabled(false);
               break;
      case 0:
               editMenuItem.setEnabled(false);
               break;
    }

    contextMenu.add(editMenuItem);
        
    ActionListener viewer = null;

    switch (columnIndex) {
      case 2:
        contextMenu.addSeparator();
        
        viewer = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            String message = "viewer...";        
            JOptionPane.showMessageDialog(getDemoPanel(), message);
          }
        };
        JMenuItem changeItem = new JMenuItem();
        changeItem.setText("Nro flexible");
        changeItem.addActionListener(viewer);
        contextMenu.add(changeItem);

        changeItem = new JMenuItem();
        changeItem.setText("Nro base");
        changeItem.addActionListener(viewer);
        contextMenu.add(changeItem);

        changeItem = null;
        break;
    }
    
    return contextMenu;
  }

  /**
   * Definir si un número telefónico es válido o no.
   * @param data de tipo cadena de caracteres.
   */
  public boolean isValidPhoneNumber(String data) {
    boolean bRet = false;
    // Only the first character is checked, so "5abc" counts as valid. An empty string throws
    // StringIndexOutOfBoundsException; actionLLamaNroAgendaPC catches that, but other callers do
    // not.
    char d = data.charAt(0);
    
    switch (d) {
      case '0': 
      case '1': 
      case '2':
      case '3': 
      case '4': 
      case '5':
      case '6': 
      case '7': 
      case '8':
      case '9': 
              bRet = true;
              break;
      default: bRet = false;
    }
    
    return bRet;
  }
  

  
  /**
   * Búsqueda de una cadena de caracteres a partir del nodo raiz.
   * @param value de tipo cadena de caracteres.
   */
  public void searchTreeNode(String value) {
    boolean found = false;
    String nodeString = new String();
    String message = "searchTreeNode(" + value + "):\n";
    String foundString = new String();
    
    rootNode = treePanel.rootNode;
    
    // Every node is visited. If several match, the last one found in breadth-first order is the
    // one shown.
    Enumeration<?> enumera = rootNode.breadthFirstEnumeration();
    while (enumera.hasMoreElements()) { 
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumera.nextElement();
    
      // Get the node data
      nodeString = node.getUserObject().toString();
    
      // Test against search parameter
      if (nodeString.startsWith(value)) {
        foundString  = nodeString;
        found = true;
      }
    }
    
    JOptionPane.showMessageDialog(null, message + foundString + "\n" + found);
  }

  /**
   * Búsqueda último a primero (Backward).
   * @param value de tipo cadena de caracteres
   */
  public void searchBackward(String value) {
    TreePath tp = null;
    int startRow = 0;
    String message = "searchBackward:\n";
    
    // Start search from the last row
    startRow = tree.getRowCount() - 1;
    tp = tree.getNextMatch(value, startRow, Position.Bias.Backward);
    
    JOptionPane.showMessageDialog(null, message + tp);
  }

  /**
   * Búsqueda primero a último (Forward).
   * @param value de tipo cadena de caracteres
   */
  public void searchForward(String value) {
    TreePath tp = null;
    int startRow = 0;
    String message = "searchForward:\n";
    
    // Start search from the first row
    startRow = 0;
    tp = tree.getNextMatch(value, startRow, Position.Bias.Forward);
    
    JOptionPane.showMessageDialog(null, message + tp);
  }

  /**
   * Busca un path fijo de prueba por nombre y muestra el resultado.
   */
  public void findDataTreePath() {
    String message = new String();

    message = "findDataTree:\n";
    TreePath tPath = findByName(tree, new String[] { "Contactos", "Proveedores", "Equipamiento" });
    
    JOptionPane.showMessageDialog(null, message + tPath);
  }
  
  /**
   * Buscar el path formado por los objetos que se pasaron como parametro.
   * @param nodes arreglo de objetos, uno por nivel a partir de la raiz.
   */
  public TreePath find(JTree tree, Object[] nodes) {
    TreeNode root = (TreeNode)tree.getModel().getRoot();
    return find2(tree, new TreePath(root), nodes, 0, false);
  }
  
  public TreePath findByName(JTree tree, String[] names) {
    TreeNode root = (TreeNode)tree.getModel().getRoot();
    return find2(tree, new TreePath(root), names, 0, true);
  }

  /**
   * Búsqueda completa de una cadena de caracteres. 
   * @param tree de tipo JTree. Árbol.
   * @param parent de tipo TreePath.
   * @param nodes de tipo Objeto.
   * @param depth de tipo entero.
   * @param byName de tipo booleano.
   * @return TreePath.
   */
  private TreePath find2(JTree tree, TreePath parent, Object[] nodes, int depth, boolean byName) {
    TreeNode node = (TreeNode)parent.getLastPathComponent();
    Object o = node;
    
    // Se compara el nombre o el Objeto
    if (byName) {
      o = o.toString();
    }
    
    // Se compara la info. del nodo
    if (o.equals(nodes[depth])) {
      // Se encontro el nodo completo. Final de la busqueda
      if (depth == nodes.length-1) {
        return parent;
      }
      
      // Buscar nodos en sus ramas (Hijos)
      if (node.getChildCount() >= 0) {
        for (Enumeration<?> e=node.children(); e.hasMoreElements(); ) {
          TreeNode n = (TreeNode)e.nextElement();
          TreePath path = parent.pathByAddingChild(n);
          TreePath result = find2(tree, path, nodes, depth+1, byName);
          // Encontró la info. del nodo
          if (result != null) {
            return result;
          }
        }
      }
    }
    
    return null;
  }
  
  /**
   * Clase para la edición de items del árbol.
   */  
  class ConsoleTreeCellEditor extends DefaultTreeCellEditor {

    public ConsoleTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
      super(tree, renderer);
    }                    

    public boolean isCellEditable(EventObject event) {
      // A path count of 2 to 5 covers category down to number. The root (count 1) is never
      // editable, and neither is anything deeper than a number.
      if ((lastPath != null)
    && ((lastPath.getPathCount() == 2) 
    || (lastPath.getPathCount() == 3)
    || (lastPath.getPathCount() == 4)
    || (lastPath.getPathCount() == 5)
    ) 
    ) {
        return super.isCellEditable(event);
      } else {
        return false;
      }
    }

  }
  
}
