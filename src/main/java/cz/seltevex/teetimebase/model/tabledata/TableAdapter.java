/*
 * Keeps a score table as HoleResult rows with column titles, and sums one column over the first
 * nine rows, the second nine or all rows. The stored row and column counts are only kept as given
 * and are never checked against the data.
 */
package cz.seltevex.teetimebase.model.tabledata;

import cz.seltevex.teetimebase.model.tournament.RoundResults;

import java.util.ArrayList;
import java.util.List;

public class TableAdapter {
	private int numberOfRows = 0;
	private int numberOfColumns = 0;

	private List<HoleResult> data = new ArrayList<HoleResult>();
	private List<String> titles = new ArrayList<String>();
	
	public TableAdapter(int numberOfRows, int numberOfColumns) {
		this.numberOfRows = numberOfRows;
		this.numberOfColumns = numberOfColumns;
	}

	public List<HoleResult> getData() {
		return data;
	}

	public void setData(List<HoleResult> data) {
		this.data = data;
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}

	public void setNumberOfRows(int numberOfRows) {
		this.numberOfRows = numberOfRows;
	}

	public int getNumberOfColumns() {
		return numberOfColumns;
	}

	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public List<String> getTitles() {
		return titles;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}
	
	public int getNineCount(int onColumn, RoundResults.Part part) { 
		return count(onColumn, part);
	}
	
	public int getAllCount(int onColumn) { 
		return count(onColumn, RoundResults.Part.ALL);
	}

	/**
	 * Rows 0-8 count as the first nine and rows 9 and up as the second. Summing stops at the first
	 * row with no cells, so on 18 rows with row 10 empty, SECOND9 adds only row 9.
	 */
	private int count(int onColumn, RoundResults.Part part) {
		int result = 0;
		for (int i = 0; i < data.size(); i++) {
			if (part == RoundResults.Part.ALL || (part == RoundResults.Part.FIRST9 && i < 9) || (part == RoundResults.Part.SECOND9 && i >= 9)) {
				List<Integer> cd = data.get(i).getColumnData();
				if (cd == null || cd.size() == 0)
					break;
				result += cd.get(onColumn);
			}
		}
		return result;
	}
	
}
