/*
 * Builds a read-only table with one row per extension slot from the manager's nro_internos,
 * prog_internos and estado_int, adding names and areas read once from a comma-separated resource.
 * updateRows is the single rebuild path: it refills the shared ConsoleCore.infoCore entry of every
 * slot, then adds only the rows that pass the display flags and the filter text. Typing in the
 * filter rebuilds at once; a change to a ui_behaviour flag shows only after updateRows,
 * updateColumns or updateTablePane runs.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Tablero de internos: una fila por base con su estado en la central, número flexible, nombre
 * y área (user/internos.txt), y un filtro por prefijo.
 */
public class ConsoleTablePane extends ConsoleModule {
	private static final long serialVersionUID = 1L;

	public final static String NAMES_PATHNAME = "/user/internos.txt";
	/**
	 * Indexed by the status code from estado_int; a code of 5 or more has no colour here and is
	 * drawn gray.
	 */
	static final Color[] STATUS_COLOR = { new Color(0, 150, 0), Color.ORANGE, Color.MAGENTA, Color.RED, Color.BLUE };

	ConsoleManager consoleManager;
	JTable table;
	DefaultTableModel model;
	JPanel filterArea;
	JTextField filterField = new JTextField(10);
	HashMap<String, String[]> names = new HashMap<String, String[]>();

	public ConsoleTablePane(ConsoleManager consoleMgr) {
		super(consoleMgr, "ConsoleTablePane", "desktop/dt001.gif");
		consoleManager = consoleMgr;

		String[] columns = new String[ConsoleCore.TABLEVIEW_COLUMN_MAX];
		for (int i = 0; i < columns.length; i++)
			columns[i] = getString("ConsoleTablePane.column." + i);
		model = new DefaultTableModel(columns, 0) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setAutoCreateRowSorter(false);

		filterArea = new JPanel(new BorderLayout());
		filterArea.add(new JLabel(getString("ConsoleTablePane.filter")), BorderLayout.WEST);
		filterArea.add(filterField, BorderLayout.CENTER);
		// Every edit of the filter text, including setText, rebuilds the rows.
		filterField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { updateRows(); }
			public void removeUpdate(DocumentEvent e) { updateRows(); }
			public void changedUpdate(DocumentEvent e) { updateRows(); }
		});

		getDemoPanel().add(filterArea, BorderLayout.NORTH);
		getDemoPanel().add(new JScrollPane(table), BorderLayout.CENTER);

		// Names must be loaded before the first updateRows, which updateTablePane runs last, or
		// every row would come out unnamed.
		loadNames();
		createStatus();
		updateColumns();
		updateTablePane();
	}

	/**
	 * Nombres y áreas por número flexible: "flexible,nombre,area" por línea.
	 */
	void loadNames() {
		try {
			URL url = getClass().getResource("/resources" + NAMES_PATHNAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// The -1 limit keeps empty trailing fields, so "201,Recepción," gives an empty
				// area; a line with no comma is skipped and a repeated number keeps its last line.
				String[] token = line.split(",", -1);
				if (token.length > 1)
					names.put(token[0].trim(), new String[] { token[1].trim(), token.length > 2 ? token[2].trim() : "" });
			}
			reader.close();
		} catch (Exception e) {
			System.err.println("loadNames: " + e.getMessage());
		}
	}

	/**
	 * Prefijo del filtro: con caretPrefixFilter el texto debe empezar con él, si no basta con
	 * contenerlo; sin caseSensitivePrefixFilter no distingue mayúsculas.
	 */
	boolean matchesFilter(String text, String filter) {
		if (!ConsoleCore.ui_behaviour.caseSensitivePrefixFilter) {
			text = text.toLowerCase();
			filter = filter.toLowerCase();
		}
		return ConsoleCore.ui_behaviour.caretPrefixFilter ? text.startsWith(filter) : text.contains(filter);
	}

	boolean isRowShown(int i) {
		int flexible = consoleManager.nro_internos[i].getFlexible();
		// The second check reads labelText, which updateRows sets just before calling this.
		if (!ConsoleCore.ui_behaviour.showAllRegisters && flexible == ConsoleCore.FLEXIBLE_DISABLED) return false;
		if (!ConsoleCore.ui_behaviour.showUnnamedRegisters && ConsoleCore.infoCore[i].labelText.isEmpty()) return false;
		String filter = filterField.getText();
		// An empty filter shows the row; otherwise either the flexible number as text or the name
		// may match, e.g. filter "20" matches flexible 201.
		return filter.isEmpty() || matchesFilter(String.valueOf(flexible), filter) || matchesFilter(ConsoleCore.infoCore[i].labelText, filter);
	}

	String getStatusText(int status) {
		// Status 2 reads key ConsoleTablePane.status.2; any status at or past the colour count
		// reads ConsoleTablePane.status.x.
		return getString("ConsoleTablePane.status." + (status < STATUS_COLOR.length ? status : "x"));
	}

	/**
	 * Rehace las filas con los números y estados de la central.
	 */
	public void updateRows() {
		model.setRowCount(0);
		for (int i = 0; i < ConsoleCore.INTERNOS_MAX; i++) {
			String[] name = names.get(String.valueOf(consoleManager.nro_internos[i].getFlexible()));
			// Written for every slot, shown or not, so infoCore always holds current names;
			// tableRowIndex stays -1 for a hidden slot.
			ConsoleCore.infoCore[i].labelText = name == null ? "" : name[0];
			ConsoleCore.infoCore[i].areaText = name == null ? "" : name[1];
			ConsoleCore.infoCore[i].toolTipText = ConsoleCore.infoCore[i].labelText;
			ConsoleCore.infoCore[i].realRowIndex = i;
			ConsoleCore.infoCore[i].rootRowIndex = i;
			ConsoleCore.infoCore[i].tableRowIndex = -1;
			if (!isRowShown(i)) continue;
			ConsoleCore.estados prog = consoleManager.prog_internos[i];
			// Taken before addRow, so it is the new row's index in the model.
			ConsoleCore.infoCore[i].tableRowIndex = model.getRowCount();
			int flexible = consoleManager.nro_internos[i].getFlexible();
			// The last column joins two programming flags: dnd set with a divert to 5 gives "NM
			// D>5", neither gives an empty cell.
			model.addRow(new Object[] { consoleManager.nro_internos[i].getBase(),
					getStatusText(consoleManager.consoleCore.estado_int[i]),
					flexible == ConsoleCore.FLEXIBLE_DISABLED ? "" : String.valueOf(flexible),
					ConsoleCore.infoCore[i].labelText, ConsoleCore.infoCore[i].areaText,
					(prog.dnd ? "NM " : "") + (prog.desviado ? "D>" + prog.desviado_a : "") });
		}
	}

	/**
	 * Aspecto del estado: texto coloreado (showTextColorOnly) o celda coloreada.
	 */
	public void createStatus() {
		table.getColumnModel().getColumn(ConsoleCore.TABLEVIEW_STATUS_COLUMN_INDEX).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
				super.getTableCellRendererComponent(t, value, selected, focus, row, column);
				Color color = Color.GRAY;
				// The status is found again by comparing the cell text with each status label, so
				// a text matching none, such as the status.x label, stays gray.
				for (int s = 0; s < STATUS_COLOR.length; s++)
					if (getStatusText(s).equals(value)) color = STATUS_COLOR[s];
				if (ConsoleCore.ui_behaviour.showTextColorOnly) {
					setForeground(color);
					// A selected row keeps the selection background so the selection stays
					// visible.
					if (!selected) setBackground(t.getBackground());
				} else {
					setForeground(Color.WHITE);
					setBackground(color);
				}
				return this;
			}
		});
		table.repaint();
	}

	/**
	 * Columnas de área y control y nombres de columna según las opciones.
	 */
	public void updateColumns() {
		showColumn(ConsoleCore.TABLEVIEW_AREA_COLUMN_INDEX, ConsoleCore.ui_behaviour.showAreaColumn);
		showColumn(ConsoleCore.TABLEVIEW_CONTROL_COLUMN_INDEX, ConsoleCore.ui_behaviour.showControlColumn);
		table.getTableHeader().setVisible(ConsoleCore.ui_behaviour.showColumnNames);
		// A null preferred size lets the header size itself again after being set to zero.
		table.getTableHeader().setPreferredSize(ConsoleCore.ui_behaviour.showColumnNames ? null : new java.awt.Dimension(0, 0));
		table.setShowVerticalLines(ConsoleCore.ui_behaviour.showVerticalLines);
		table.setShowHorizontalLines(ConsoleCore.ui_behaviour.showHorizontalLines);
	}

	void showColumn(int index, boolean show) {
		TableColumn column = table.getColumnModel().getColumn(index);
		column.setMinWidth(0);
		// Hides a column by zero width instead of removing it, so the column indexes in
		// ConsoleCore stay valid.
		column.setMaxWidth(show ? Integer.MAX_VALUE : 0);
		column.setPreferredWidth(show ? 75 : 0);
	}

	/**
	 * Área de filtro y alto mínimo de fila según las opciones.
	 */
	public void updateTablePane() {
		filterArea.setVisible(ConsoleCore.ui_behaviour.showFilterArea);
		table.setRowHeight(ConsoleCore.ui_behaviour.showMinRowHeight ? 16 : 22);
		// Rebuilds the rows so flag changes since the last rebuild take effect.
		updateRows();
		revalidate();
	}
}
