package ralremex.sign;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * The certificate table of a store and the aliases of its rows, in the same order.
 */
public class TableEntriesBean {

	private TableModel tableModel;
	private List<String> aliases;

	public TableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(TableModel tableModel) {
		this.tableModel = tableModel;
	}

	/**
	 * The list can be shorter than the row count, because padding rows have no alias.
	 */
	public List<String> getAliases() {
		return aliases;
	}

	public void setAliases(List<String> aliases) {
		this.aliases = aliases;
	}
}
