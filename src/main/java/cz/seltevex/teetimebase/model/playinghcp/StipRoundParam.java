/*
 * Extends the norm/tee-color key with par, course rating, slope rating and an order. Equality and
 * hashing combine the inherited key fields with par and both ratings but leave order out.
 * compareTo looks only at order. So two equal params can sort apart, and two params with the same
 * order compare as 0 without being equal. StipRoundParams sorts these by order to list tee colors.
 */
package cz.seltevex.teetimebase.model.playinghcp;

public class StipRoundParam extends StipRoundParamKey implements Comparable<StipRoundParam>{

    Integer Par;
    Double courseRating;
    Double slopeRating;
    Integer order;
    
    public Integer getOrder() {
        return order;
    }
    public void setOrder(Integer order) {
        this.order = order;
    }
    public Integer getPar() {
        return Par;
    }
    public void setPar(Integer par) {
        Par = par;
    }
    public Double getCourseRating() {
        return courseRating;
    }
    public void setCourseRating(Double courseRating) {
        this.courseRating = courseRating;
    }
    public Double getSlopeRating() {
        return slopeRating;
    }
    public void setSlopeRating(Double slopeRating) {
        this.slopeRating = slopeRating;
    }
    
	@Override
	public int hashCode() {
		final int prime = 31;
		// Seeds the hash from the key's hash so that norm and tee color count too.
		int result = super.hashCode();
		result = prime * result + ((Par == null) ? 0 : Par.hashCode());
		result = prime * result
				+ ((courseRating == null) ? 0 : courseRating.hashCode());
		result = prime * result
				+ ((slopeRating == null) ? 0 : slopeRating.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The parent check handles null and the key fields, and the class check after it keeps a
		// plain key from matching a param.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		StipRoundParam other = (StipRoundParam) obj;
		if (Par == null) {
			if (other.Par != null)
				return false;
		} else if (!Par.equals(other.Par))
			return false;
		if (courseRating == null) {
			if (other.courseRating != null)
				return false;
		} else if (!courseRating.equals(other.courseRating))
			return false;
		if (slopeRating == null) {
			if (other.slopeRating != null)
				return false;
		} else if (!slopeRating.equals(other.slopeRating))
			return false;
		return true;
	}
	@Override
	public int compareTo(StipRoundParam another) {
		// Sorts ascending by order, and order must be set on both sides because a null order
		// throws.
		return order.compareTo(another.order);
		
	}

    
    
}
