/*
 * One table row: a color plus an ordered list of integer cells, where each *_COLUMN constant gives
 * a value's position, so cells must be appended in that same order.
 */
package cz.seltevex.teetimebase.model.tabledata;

import java.util.ArrayList;
import java.util.List;

public class HoleResult {

	public static final int DISTANCE_COLUMN = 0;
	public static final int INDEX_COLUMN = 1;
	public static final int PAR_COLUMN = 2;
	public static final int MY_PAR_COLUMN = 3;
	public static final int STROKES_COLUMN = 4;	
	public static final int HOLE_ID_COLUMN = 5;
	
	List<Integer> columnData = new ArrayList<Integer>();
	int color;

	public HoleResult(int color) {
		super();
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public List<Integer> getColumnData() {
		return columnData;
	}

	public void setColumnData(List<Integer> columnData) {
		this.columnData = columnData;
	}

	public void addColumnData(Integer columnData) {
		this.columnData.add(columnData);
	}
	
	public Integer get(int i) {
		return this.columnData.get(i);
	}

	/**
	 * Replaces the cell at index with its value plus sumBy, in the same place; e.g. 4 with sumBy 1
	 * becomes 5. The index must already exist.
	 */
	public void sumInIndex(int index, int sumBy) {
		Integer integer = columnData.get(index);
		columnData.remove(index);
		columnData.add(index, integer+sumBy);

	}
	 
}
