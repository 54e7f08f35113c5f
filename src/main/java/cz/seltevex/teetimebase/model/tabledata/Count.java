/*
 * Holds three integer totals, one for the first nine, one for the second nine and one for the
 * whole; nothing checks that the whole equals the two halves added.
 */
package cz.seltevex.teetimebase.model.tabledata;

public class Count {
	int firstNine;
	int secondNine;
	int all;
	
	public Count() {
		
	}

	public Count(int firstNine, int secondNine, int all) {
		this.firstNine = firstNine;
		this.secondNine = secondNine;
		this.all = all;
	}

	public int getFirstNine() {
		return firstNine;
	}

	public void setFirstNine(int firstNine) {
		this.firstNine = firstNine;
	}

	public int getSecondNine() {
		return secondNine;
	}

	public void setSecondNine(int secondNine) {
		this.secondNine = secondNine;
	}

	public int getAll() {
		return all;
	}

	public void setAll(int all) {
		this.all = all;
	}
	
}
