/*
 * Category with a nullable Integer id and a name; it prints as its name, or as null if no name was
 * set.
 */
package cz.seltevex.teetimebase.model.tournament;

public class BaseCategory {

	Integer id;
	String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The category spinner shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
