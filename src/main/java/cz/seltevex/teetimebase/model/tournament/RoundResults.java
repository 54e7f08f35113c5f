package cz.seltevex.teetimebase.model.tournament;

import java.util.ArrayList;
import java.util.List;

/**
 * Vysledky hrace na jamkach jednoho kola
 *
 */
public class RoundResults {
	private List<HoleResult> holeResults = new ArrayList<HoleResult>();

	public enum ScoreType {
		BTTO, HOLEINDEX, PAR, PLAYINGHCP, MYPAR, STABLEFORD
	}
	
	public enum Part {
		FIRST9, SECOND9, ALL
	}
	
	/**
	 * Vraci score dle typu primo v int 
	 */
	public int getSum(ScoreType type, Part part) {
		int result = 0;
		for (int i =0 ; i < holeResults.size(); i++) {
			// Holes are chosen by list position: FIRST9 is indexes 0 to 8 and SECOND9 is index 9
			// onward. The list must therefore be in hole order.
			if (part == Part.ALL || (part == Part.FIRST9 && i<9) || (part == Part.SECOND9 && i>=9)) {
				HoleResult holeResult = holeResults.get(i);
				switch (type) {
				case BTTO:
					// A btto of -1 on any counted hole makes the whole sum -1.
					if (holeResult.getBtto() == -1) { result = -1; }
					else result +=holeResult.getBtto();
					break;
				case HOLEINDEX:
					result +=holeResult.getHoleIndex();
					break;
				case PAR:
					result +=holeResult.getPar();
					break;
				case PLAYINGHCP:
					result +=holeResult.getPlayingHcp();
					break;
				case MYPAR:
					result +=holeResult.getMyPar();
					break;
				case STABLEFORD:
					// holes without a score (-1) are skipped
					if (holeResult.getStableFord() != -1) result +=holeResult.getStableFord();
					break;
					default:
						break;
				}
			
				// For btto, returns as soon as the running result is -1, so the holes after an unscored btto
				// are not visited.
				if (type == ScoreType.BTTO && result == -1) { return result; }
			}
		}
		return result;
	}
	
	public HoleResult getHole(int index) {
		return holeResults.get(index);
	}
	
	public List<HoleResult> getHoleResults() {
		return holeResults;
	}

	public void setHoleResults(List<HoleResult> holeResults) {
		this.holeResults = holeResults;
	}
}
