/*
 * Shared holder for per-hole RoundStat data in an Android SparseArray keyed by hole number. The
 * array stays null until setData is called and returns to null on clear.
 */
package cz.seltevex.teetimebase.model;

import android.util.SparseArray;

import cz.seltevex.teetimebase.model.coursestat.RoundStat;

public class HoleStatsCache {
	private SparseArray<RoundStat> data = null;
	private static HoleStatsCache instance = null;

	public static HoleStatsCache getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new HoleStatsCache();
		return instance;
	}
	
	public SparseArray<RoundStat> getData() {
		return data;
	}
	
	/**
	 * Before setData or after clear this throws NullPointerException; for a hole with no entry,
	 * SparseArray.get returns null.
	 */
	public RoundStat getDataForHole(int holeNumber) {
		return data.get(holeNumber);
	}

	/**
	 * Only the array is kept; nineHoleType and teeBoxType are not stored.
	 */
	public void setData(SparseArray<RoundStat> data, int nineHoleType, int teeBoxType) {
		this.data = data;
	}
	
	public void clear(){
	  if(data != null){
	    data = null;
	  }
	}

}
