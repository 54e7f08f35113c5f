/*
 * Pairs a norm string with a tee color and gives value equality over both fields, nulls included,
 * so it can serve as a hash key; StipRoundParam builds on it.
 */
package cz.seltevex.teetimebase.model.playinghcp;

public class StipRoundParamKey {
    
    String norm;
    String teeColor;
    
    public StipRoundParamKey() {
    }
    
    public StipRoundParamKey(String norm, String teeColor) {
        super();
        this.norm = norm;
        this.teeColor = teeColor;
    }
    public String getNorm() {
        return norm;
    }
    public void setNorm(String norm) {
        this.norm = norm;
    }
    public String getTeeColor() {
        return teeColor;
    }
    public void setTeeColor(String color) {
        this.teeColor = color;
    }
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the 31-multiplier hash, where a null field adds 0, so with norm and teeColor both
		// null the result is 31*31 = 961.
		result = prime * result + ((norm == null) ? 0 : norm.hashCode());
		result = prime * result
				+ ((teeColor == null) ? 0 : teeColor.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		StipRoundParamKey other = (StipRoundParamKey) obj;
		if (norm == null) {
			if (other.norm != null)
				return false;
		} else if (!norm.equals(other.norm))
			return false;
		if (teeColor == null) {
			if (other.teeColor != null)
				return false;
		} else if (!teeColor.equals(other.teeColor))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Joins the two fields with no separator, so norm "A" with color "B" prints as "AB". Both
		// fields must be non-null.
		return norm.toString()+teeColor.toString();
	}

	

}
