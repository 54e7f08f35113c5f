/*
 * Category settings: a name, the scoring system as text, and the hcp and correction flags, both
 * false until set.
 */
package cz.seltevex.teetimebase.model.tournament;

public class CategoryDetail {

	String name;
	String system;
	boolean hcp;
	boolean correction;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public boolean isHcp() {
		return hcp;
	}

	public void setHcp(boolean hcp) {
		this.hcp = hcp;
	}

	public boolean isCorrection() {
		return correction;
	}

	public void setCorrection(boolean correction) {
		this.correction = correction;
	}
}
