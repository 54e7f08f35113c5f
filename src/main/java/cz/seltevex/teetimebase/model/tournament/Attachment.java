/*
 * Named link to a file, holding a display name and its URL, with toString returning the name.
 */
package cz.seltevex.teetimebase.model.tournament;

public class Attachment {

	String name;
	String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The attachment list shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
