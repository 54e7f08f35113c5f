/*
 * Describes one bookable flight on top of Price: its start time, price, discount and currency
 * data, and four player positions. The positions are tracked in three places that the code does
 * not tie together: the golfers list, the four-element checkedPossition flag array counted by
 * getPlayerNumber, and numberOfSelectedSlots, which addOneSelectedSlot and removeOneSelectedSlot
 * move one step at a time. initGolfersWithFree reads free and the current golfers list, so both
 * should be set before it is called.
 */
package cz.seltevex.teetimebase.model;

import cz.seltevex.teetimebase.Sex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extension for pricedto used in application
 *
 */
public class Flight extends Price {
  private static final long serialVersionUID = 1L;
  private int                      id;
  private Date                     timeFrom;
  /**
   * Starts empty rather than null, so addGolfer and initGolfersWithFree work on a new Flight
   * without a prior setGolfers call.
   */
  private List<Golfer>             golfers        = new ArrayList<Golfer>();
  /**
   * One flag per position, indexes 0 to 3; getPlayerNumber counts the true entries and the
   * int-indexed accessors address them by index.
   */
  private boolean[]                checkedPossition = { false, false, false, false };
  private double                   basePrice;
  private double                   sellerPrice;
  private int                      occupied;
  private String                   discountType;
  private String                   curency;
  private String                   gameType;
  private FlightPresentation       presentation;
  private ResourceHotDeals         resourceHotDeals;
  private String                   sellerDiscountName;
  private double                   ttFeePrice;
  private boolean                  hasClubCard      = false;
  private int                      discountPercent;
  private int                      cdsCount;
  private int                      cdsPrice;
  private boolean                  canDoCDS         = false;
  private boolean                  canDoCgkSale     = false;
  private boolean isLimitPirce = false;
  private int numberOfSelectedSlots = 0;
  private int                      idDocItemGroup;
  private int                      cdsSalesCount;
  private int                      cdsSalesPrice;
  /**
   * Number of positions left open; initGolfersWithFree subtracts it from four to find how many
   * placeholder golfers the flight still needs.
   */
  private int                      free;
  private boolean                  isDispNineOnly;
  private long idPricePrepaid;
  private double pricePrepaid;
  
  
  public boolean isLimitPirce() {
    return isLimitPirce;
  }

  public void setIsLimitPirce(boolean isLimitPirce) {
    this.isLimitPirce = isLimitPirce;
  }

  public String getSellerDiscountName() {
    return sellerDiscountName;
  }

  public void setSellerDiscountName(String sellerDiscountName) {
    this.sellerDiscountName = sellerDiscountName;
  }

  public FlightPresentation getPresentation() {
    return presentation;
  }

  public void setPresentation(FlightPresentation presentation) {
    this.presentation = presentation;
  }

  public double getSellerPrice() {
    return sellerPrice;
  }

  public void setSellerPrice(double sellerPrice) {
    this.sellerPrice = sellerPrice;
  }

  public int getId() {
    return id;
  }

  /**
   * The Integer is unboxed into the int field, so passing null throws NullPointerException.
   */
  public void setId(Integer id) {
    this.id = id;
  }

  public Date getTimeFrom() {
    return timeFrom;
  }

  public void setTimeFrom(Date timeFrom) {
    this.timeFrom = timeFrom;
  }

  public List<Golfer> getGolfers() {
    return golfers;
  }

  /**
   * Fills the empty, non-free positions of the flight with placeholder golfers.
   */
  public void initGolfersWithFree(){
    // When known golfers plus free positions already make four, there is nothing to fill.
    if(golfers.size() + free == 4){
      
    }else{
      // Example: one golfer and free = 1 give 4 - 1 - 1 = 2 placeholders, so the list ends with
      // three entries. If golfers plus free exceed four, the value is zero or negative and the
      // loop adds nothing.
      int freePlayers = 4 - free - golfers.size();
      for(int i = 0; i<4; i++){
        if(freePlayers > 0){
          try {
            // get(i) throws for any index at or past the end of the list, so the catch fires at
            // the first missing index. Adding there appends, and every later index is missing too
            // until freePlayers reaches zero.
            golfers.get(i);
          } catch (IndexOutOfBoundsException e) {
            Golfer golfer = new Golfer();
            // The placeholder has handicap "N/A" and sex MALE; no age is set.
            golfer.setHcp("N/A");
            golfer.setSex(Sex.MALE);
            golfers.add(i, golfer);
            freePlayers--;
          }
        }
      }
    }
  }
  
  /**
   * Stores the given list itself, so addGolfer and initGolfersWithFree later change the caller's
   * list.
   */
  public void setGolfers(List<Golfer> golfers) {
    this.golfers = golfers;
  }

  public void addGolfer(Golfer golfer) {
    golfers.add(golfer);
  }

  /**
   * Valid indexes are 0 to 3 for the default array; any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  public boolean getCheckedPossition(int possition) {
    return checkedPossition[possition];
  }

  public void setCheckedPossition(boolean checkedPossition, int possition) {
    this.checkedPossition[possition] = checkedPossition;
  }

  public double getBasePrice() {
    return basePrice;
  }

  public void setBasePrice(double basePrice) {
    this.basePrice = basePrice;
  }

  public String getDiscountType() {
    return discountType;
  }

  public void setDiscountType(String discountType) {
    this.discountType = discountType;
  }

  public String getCurency() {
    return curency;
  }

  public void setCurency(String curency) {
    this.curency = curency;
  }

  public String getGameType() {
    return gameType;
  }

  public void setGameType(String gameType) {
    this.gameType = gameType;
  }

  /**
   * Counts the true flags; for example {true, false, true, false} gives 2.
   */
  public int getPlayerNumber(){
    int playerNumber = 0;
    for(int i=0;i<checkedPossition.length;i++){
      if(checkedPossition[i]){
        playerNumber++;
      }
    }
    return playerNumber;
  }

  public int getNumberOfSelectedSlots() {
    return numberOfSelectedSlots;
  }

  public void setNumberOfSelectedSlots(int numberOfSelectedSlots) {
    this.numberOfSelectedSlots = numberOfSelectedSlots;
  }
  public void addOneSelectedSlot(){
    this.numberOfSelectedSlots = this.numberOfSelectedSlots + 1;
  }
  /**
   * Floored at zero, so extra removals leave the count at 0 instead of going negative.
   */
  public void removeOneSelectedSlot(){
    if(this.numberOfSelectedSlots > 0){
      this.numberOfSelectedSlots = this.numberOfSelectedSlots - 1;
    }
  }
  /**
   * True whenever at least one slot has been counted by addOneSelectedSlot or
   * setNumberOfSelectedSlots.
   */
  public boolean isSomeSlotsSelected(){
    if(numberOfSelectedSlots > 0){
      return true;
    }else{
      return false;
    }
  }
  public int getOccupied() {
    return occupied;
  }

  public void setOccupied(int occupied) {
    this.occupied = occupied;
  }

  public ResourceHotDeals getResourceHotDeals() {
    return resourceHotDeals;
  }

  public void setResourceHotDeals(ResourceHotDeals resourceHotDeals) {
    this.resourceHotDeals = resourceHotDeals;
  }

  public double getTtFeePrice() {
    return ttFeePrice;
  }

  public void setTtFeePrice(double ttFeePrice) {
    this.ttFeePrice = ttFeePrice;
  }

  public boolean isHasClubCard() {
    return hasClubCard;
  }

  public void setHasClubCard(boolean hasClubCard) {
    this.hasClubCard = hasClubCard;
  }

  public int getDiscountPercent() {
    return discountPercent;
  }

  public void setDiscountPercent(int discountPercent) {
    this.discountPercent = discountPercent;
  }

  public int getCdsCount() {
    return cdsCount;
  }

  public void setCdsCount(int cdsCount) {
    this.cdsCount = cdsCount;
  }

  public int getCdsPrice() {
    return cdsPrice;
  }

  public void setCdsPrice(int cdsPrice) {
    this.cdsPrice = cdsPrice;
  }
  
  public int getCdsSalesCount() {
    return cdsSalesCount;
  }

  public void setCdsSalesCount(int cdsSalesCount) {
    this.cdsSalesCount = cdsSalesCount;
  }

  public int getCdsSalesPrice() {
    return cdsSalesPrice;
  }

  public void setCdsSalesPrice(int cdsSalesPrice) {
    this.cdsSalesPrice = cdsSalesPrice;
  }

  public boolean canDoCDS() {
    return canDoCDS;
  }

  public void setCanDoCDS(boolean canDoCDS) {
    this.canDoCDS = canDoCDS;
  }

  public void setCanDoCgkSale(boolean canDoCgkSale){
    this.canDoCgkSale = canDoCgkSale;
  }
  
  public boolean canDoCgkSale(){
    return this.canDoCgkSale;
  }
  
  /**
   * Returns the array itself, so writes to it change this flight's flags.
   */
  public boolean[] getCheckedPossition() {
    return checkedPossition;
  }

  /**
   * An array of another length changes the valid index range and the count that getPlayerNumber
   * returns.
   */
  public void setCheckedPossition(boolean[] checkedPossition) {
    this.checkedPossition = checkedPossition;
  }

  public int getIdDocItemGroup() {
    return idDocItemGroup;
  }

  public void setIdDocItemGroup(int idDocItemGroup) {
    this.idDocItemGroup = idDocItemGroup;
  }

  public int getFree() {
    return free;
  }

  public void setFree(int free) {
    this.free = free;
  }

  public boolean isDispNineOnly() {
    return isDispNineOnly;
  }

  public void setDispNineOnly(boolean isDispNineOnly) {
    this.isDispNineOnly = isDispNineOnly;
  }

public void setIdPricePrepaid(long idPricePrepaid) {
	this.idPricePrepaid = idPricePrepaid;
}

public void setPricePrepaid(double pricePrepaid) {
	this.pricePrepaid = pricePrepaid;
}

public long getIdPricePrepaid() {
	return idPricePrepaid;
}

public double getPricePrepaid() {
	return pricePrepaid;
}

public static long getSerialVersionUID() {
	return serialVersionUID;
}
  

}
