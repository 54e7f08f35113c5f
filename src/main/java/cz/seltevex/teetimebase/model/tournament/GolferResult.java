/*
 * Links one golfer id to that golfer's RoundResults, held in an Android SparseArray keyed by an
 * int that the code filling it chooses.
 */
package cz.seltevex.teetimebase.model.tournament;

import android.util.SparseArray;

/**
 * Spojuje hrace a jeho vysledky
 *
 */
public class GolferResult {
	Integer ttGolferId;
	
	SparseArray<RoundResults> roundResults = new SparseArray<RoundResults>();
	
	public SparseArray<RoundResults> getRoundResults() {
		return roundResults;
	}

	public void setRoundResults(SparseArray<RoundResults> roundResults) {
		this.roundResults = roundResults;
	}

	public Integer getTtGolferId() {
		return ttGolferId;
	}

	public void setTtGolferId(Integer ttGolferId) {
		this.ttGolferId = ttGolferId;
	}
	
}
