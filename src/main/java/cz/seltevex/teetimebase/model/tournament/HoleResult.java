/*
 * Plain bean of boxed values for one golfer's score on one hole. RoundResults.getSum unboxes these
 * fields, so a null in the field being summed throws NullPointerException there.
 */
package cz.seltevex.teetimebase.model.tournament;

/**
 * Score na konkretni jamce
 *
 */
public class HoleResult {
	Integer ttGolferId;
	/**
	 * A value of -1 makes RoundResults.getSum return -1 for a BTTO total at once.
	 */
	Integer btto;
	Integer holeIndex;
	Integer par;
	String resType;
	Integer playingHcp;
	/**
	 * A value of -1 is skipped by RoundResults.getSum when summing STABLEFORD points.
	 */
	Integer stableFord;
	Integer myPar;
	
	public Integer getBtto() {
		return btto;
	}
	public void setBtto(Integer btto) {
		this.btto = btto;
	}
	public Integer getHoleIndex() {
		return holeIndex;
	}
	public void setHoleIndex(Integer holeIndex) {
		this.holeIndex = holeIndex;
	}
	public Integer getPar() {
		return par;
	}
	public void setPar(Integer par) {
		this.par = par;
	}
	public Integer getPlayingHcp() {
		return playingHcp;
	}
	public void setPlayingHcp(Integer playingHcp) {
		this.playingHcp = playingHcp;
	}
	public String getResType() {
		return resType;
	}
	public void setResType(String resType) {
		this.resType = resType;
	}
	public Integer getStableFord() {
		return stableFord;
	}
	public void setStableFord(Integer stableFord) {
		this.stableFord = stableFord;
	}
	public Integer getMyPar() {
		return myPar;
	}
	public void setMyPar(Integer myPar) {
		this.myPar = myPar;
	}
	public Integer getTtGolferId() {
		return ttGolferId;
	}
	public void setTtGolferId(Integer ttGolferId) {
		this.ttGolferId = ttGolferId;
	}
	
	
}
