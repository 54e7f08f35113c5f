/*
 * Adds a capacity, a members-only flag and a registered count to a base category; all are boxed
 * and start null, so callers must check before unboxing.
 */
package cz.seltevex.teetimebase.model.tournament;

// soucast kolekce v detailni struktururem turnaje, tedy spojrnani informaci z turnaje a kategorie
public class Category extends BaseCategory {

	Integer capacity;
	Boolean onlyForMembers;
	
	Integer countRegistred;
 
	public Integer getCapacity() {
		return capacity;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public Boolean getOnlyForMembers() {
		return onlyForMembers;
	}

	public void setOnlyForMembers(Boolean onlyForMembers) {
		this.onlyForMembers = onlyForMembers;
	}

	public Integer getCountRegistred() {
		return countRegistred;
	}

	public void setCountRegistred(Integer countRegistred) {
		this.countRegistred = countRegistred;
	}
	
}
