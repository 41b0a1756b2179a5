package be.calroto.commons.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model.<br />
 * A click on a column header of the table cycles that column through ascending, descending and
 * unsorted; a click with shift pressed adds the column to the current sort.
 */
public class TableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 7349536185632138702L;

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	private TableModel tableModel;
	/** view row -> model row, null when unsorted or stale */
	private Integer[] viewToModel;
	/** int[]{column, status} directives, most significant first */
	private List<Object> sortingColumns = new ArrayList<Object>();

	public TableSorter(TableModel tableModel) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				viewToModel = null;
				fireTableDataChanged();
			}
		});
	}

	/**
	 * Sorts the table when its header is clicked.
	 */
	public void setTableHeader(final JTableHeader tableHeader) {
		tableHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int column = tableHeader.getColumnModel().getColumn(
						tableHeader.columnAtPoint(e.getPoint())).getModelIndex();
				if (column == -1) {
					return;
				}
				int status = getSortingStatus(column);
				if (!e.isShiftDown()) {
					sortingColumns.clear();
				}
				// ascending -> descending -> not sorted -> ascending
				status = (status == ASCENDING) ? DESCENDING : (status == DESCENDING) ? NOT_SORTED : ASCENDING;
				setSortingStatus(column, status);
			}
		});
	}

	public int getSortingStatus(int column) {
		for (Object o : sortingColumns) {
			int[] directive = (int[]) o;
			if (directive[0] == column) {
				return directive[1];
			}
		}
		return NOT_SORTED;
	}

	/**
	 * @param column the model column
	 * @param status {@link #ASCENDING}, {@link #DESCENDING} or {@link #NOT_SORTED}
	 */
	public void setSortingStatus(int column, int status) {
		for (int i = 0; i < sortingColumns.size(); i++) {
			if (((int[]) sortingColumns.get(i))[0] == column) {
				sortingColumns.remove(i);
			}
		}
		if (status != NOT_SORTED) {
			sortingColumns.add(new int[] { column, status });
		}
		sortingChanged();
	}

	/**
	 * @return a copy of the current sort, to give back to {@link #setSortingColumns(List)}
	 */
	public List<Object> getSortingColumns() {
		return new ArrayList<Object>(sortingColumns);
	}

	public void setSortingColumns(List<Object> columns) {
		sortingColumns = new ArrayList<Object>(columns);
		sortingChanged();
	}

	private void sortingChanged() {
		viewToModel = null;
		fireTableDataChanged();
	}

	/**
	 * @return the model row shown at the view row
	 */
	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex];
	}

	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			viewToModel = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < viewToModel.length; i++) {
				viewToModel[i] = i;
			}
			if (!sortingColumns.isEmpty()) {
				Arrays.sort(viewToModel, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						for (Object o : sortingColumns) {
							int[] directive = (int[]) o;
							int c = compareValues(tableModel.getValueAt(r1, directive[0]),
									tableModel.getValueAt(r2, directive[0]));
							if (c != 0) {
								return directive[1] == DESCENDING ? -c : c;
							}
						}
						return r1 - r2;
					}
				});
			}
		}
		return viewToModel;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		}
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass() && !(o1 instanceof String)) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	public int getRowCount() {
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		tableModel.setValueAt(aValue, modelIndex(row), column);
	}
}
