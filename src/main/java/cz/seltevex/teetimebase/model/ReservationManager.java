/*
 * Collects the state of a reservation as it is built step by step: course, date, first and
 * optional second resource and time, the first flight, players by slot, game type, default price,
 * per-slot discounts and products, card type and restrictions. Callers fill it through setters and
 * then ask it for derived answers: whether every slot has an identified player, the total price
 * over the selected slots of the first flight, and whether sale or reservation is allowed once
 * club-card discounts are applied. The players, selectedDiscounts and products maps are looked up
 * by the same slot index starting at 0. Being Serializable, its non-null fields must hold
 * serializable objects for the whole manager to be written out.
 */
package cz.seltevex.teetimebase.model;

import cz.seltevex.teetimebase.activity.reservation.CardTypeActivity;
import cz.seltevex.teetimebase.model.cds.GameDiscount;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationManager implements Serializable {

    public static final String TAG = ReservationManager.class.getCanonicalName();
    private static final long serialVersionUID = 1L;

    private Date date;
    private CourseSimple course;
    private Resource firstResource;
    private Flight firstFlight;
    private Resource secondResource;
    private Date secondDateTime;
    /**
     * Maps a slot index to the PlayMate in that slot and is created empty in the constructor.
     * getTotalPrice looks players up only by keys 0 to n-1, so a player stored under any other key
     * is never priced.
     */
    Map<Integer, PlayMate> players;
    private String gameType;
    private Double defaultPrice;
    private Integer numberOfFirstResources;
    private Integer numberOfSecondResources;
    private String email;
    private Boolean prePaid;
    /**
     * The chained assignment also sets prePaid to false, so both flags start as false rather than
     * null.
     */
    private Boolean wasFromDetail = prePaid = false;
    private Integer idShopCart;
    private CardTypeActivity.CardType cardType;
    private Restrictions restrictions;
    private Integer regionForActionOfferId;
    private boolean csobMode = false;
    private boolean hasClubCard = false;
    private boolean wasClubCardSet = false;
    /**
     * Null means no tee-time fee, and getTotalPrice then prices every slot from the player, the
     * discount or the default price.
     */
    private TeeTimeFee teeTimeFee = null;

    /**
     * Available discounts and products are lists per slot index, while selectedDiscounts holds at
     * most one chosen discount per slot.
     */
    private HashMap<Integer, List<GameDiscount>> availableDiscounts = new HashMap<>();
    private HashMap<Integer, List<Product>> products = new HashMap<>();
    private HashMap<Integer, GameDiscount> selectedDiscounts = new HashMap<>();
    private boolean sendNotification = false;

    private ReservationListData referenceReservation;
    private boolean isMoveMode;
    private String note;

    /**
     * Returns false when the number of players differs from the number of selected slots in the
     * first flight. Otherwise it returns true only if each player has a non-null id. For example,
     * 3 selected slots with 2 players gives false without the ids being checked. The first flight
     * must be set before calling.
     */
    public boolean areAllPlayersIdentified() {
        if (getFirstFlight().getNumberOfSelectedSlots() != players.size()) {
            return false;
        } else {
            for (PlayMate playMate : players.values()) {
                if (playMate.getId() == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public ReservationManager() {
        players = new HashMap<Integer, PlayMate>();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public CourseSimple getCourse() {
        return course;
    }

    public void setCourse(CourseSimple course) {
        this.course = course;
    }

    public Resource getFirstResource() {
        return firstResource;
    }

    public void setFirstResource(Resource firstResource) {
        this.firstResource = firstResource;
    }

    public Flight getFirstFlight() {
        return firstFlight;
    }

    public void setFirstFlight(Flight firstFlight) {
        this.firstFlight = firstFlight;
    }

    /**
     * Returns true only when a first flight is set and its game type equals "SIM". With no flight
     * set it returns false.
     */
    public boolean isSimulator() {
        if (firstFlight != null && firstFlight.getGameType().equals("SIM")) {
            return true;
        } else {
            return false;
        }
    }

    public Resource getSecondResource() {
        return secondResource;
    }

    public void setSecondResource(Resource secondResource) {
        this.secondResource = secondResource;
    }

    public Date getSecondDateTime() {
        return secondDateTime;
    }

    public void setSecondDateTime(Date secondDateTime) {
        this.secondDateTime = secondDateTime;
    }

    public Map<Integer, PlayMate> getPlayers() {
        return players;
    }

    public void setPlayers(Map<Integer, PlayMate> players) {
        this.players = players;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public Double getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(Double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public Integer getNumberOfFirstResources() {
        return numberOfFirstResources;
    }

    public void setNumberOfFirstResources(Integer numberOfFirstResources) {
        this.numberOfFirstResources = numberOfFirstResources;
    }

    public Integer getNumberOfSecondResources() {
        return numberOfSecondResources;
    }

    public void setNumberOfSecondResources(Integer numberOfSecondResources) {
        this.numberOfSecondResources = numberOfSecondResources;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getPrePaid() {
        return prePaid;
    }

    public void setPrePaid(Boolean prePaid) {
        this.prePaid = prePaid;
    }

    public Integer getIdShopCart() {
        return idShopCart;
    }

    public void setIdShopCart(Integer idShopCart) {
        this.idShopCart = idShopCart;
    }

    public Boolean getWasFromDetail() {
        return wasFromDetail;
    }

    public void setWasFromDetail(Boolean wasFromDetail) {
        this.wasFromDetail = wasFromDetail;
    }

    /**
     * Maps the card name to a CardType constant by exact, case-sensitive match on "VISA",
     * "MasterCard", "VisaElectron" or "Maestro". Any other string leaves the current card type
     * unchanged. The argument must not be null, because equals is called on it.
     */
    public void setCardType(String cardType) {

        if (cardType.equals("VISA")) {
            this.cardType = CardTypeActivity.CardType.VISA;
        } else if (cardType.equals("MasterCard")) {
            this.cardType = CardTypeActivity.CardType.MasterCard;
        } else if (cardType.equals("VisaElectron")) {
            this.cardType = CardTypeActivity.CardType.VisaElectron;
        } else if (cardType.equals("Maestro")) {
            this.cardType = CardTypeActivity.CardType.Maestro;
        }
    }

    public CardTypeActivity.CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardTypeActivity.CardType cardType) {
        this.cardType = cardType;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    public boolean isHasClubCard() {
        return hasClubCard;
    }

    public void setHasClubCard(boolean hasClubCard) {
        this.hasClubCard = hasClubCard;
    }

    public Integer getRegionForActionOfferId() {
        return regionForActionOfferId;
    }

    public void setRegionForActionOfferId(Integer regionForActionOfferId) {
        this.regionForActionOfferId = regionForActionOfferId;
    }

    public boolean getWasClubCardSet() {
        return wasClubCardSet;
    }

    public void setWasClubCardSet(boolean wasClubCardSet) {
        this.wasClubCardSet = wasClubCardSet;
    }

    public TeeTimeFee getTeeTimeFee() {
        return teeTimeFee;
    }
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    public boolean isSendNotification() {
        return sendNotification;
    }
    public void setSendNotification(boolean sendNotification) {
        this.sendNotification = sendNotification;
    }

    public void setTeeTimeFee(TeeTimeFee teeTimeFee) {
        this.teeTimeFee = teeTimeFee;
    }

    public HashMap<Integer, List<GameDiscount>> getAvailableDiscounts() {
        return availableDiscounts;
    }

    public void setAvailableDiscounts(HashMap<Integer, List<GameDiscount>> availableDiscounts) {
        this.availableDiscounts = availableDiscounts;
    }

    public HashMap<Integer, List<Product>> getProducts() {
        return products;
    }

    public void setProducts(HashMap<Integer, List<Product>> products) {
        this.products = products;
    }

    public HashMap<Integer, GameDiscount> getSelectedDiscounts() {
        return selectedDiscounts;
    }

    public void setSelectedDiscounts(HashMap<Integer, GameDiscount> selectedDiscounts) {
        this.selectedDiscounts = selectedDiscounts;
    }

    /**
     * Sums a price for each selected slot of the first flight, from index 0 to n-1. A slot covered
     * by the tee-time fee costs the fee's price. Otherwise the player's own price is used first,
     * then the selected discount's price, then the default price. For example, with 2 slots,
     * player 0 priced at 1000, and slot 1 having a discount of 800 plus a selected product of 150,
     * the total is 1950.
     */
    public Double getTotalPrice() {

        Double totalPrice = 0.0;

        for (int i = 0; i < getFirstFlight().getNumberOfSelectedSlots(); i++) {

            if (getTeeTimeFee() != null && getTeeTimeFee().isUsedTTFeeForPosition(i)) {
                totalPrice += getTeeTimeFee().getPrice();
            } else {
                PlayMate playMate = getPlayers().get(i);
                GameDiscount selectedDiscount = getSelectedDiscounts().get(i);

                //cena pro hracke
                if (playMate != null && playMate.getPrice() != null) {

                    totalPrice += playMate.getPrice();
                } else {
                    //cena podle slevy
                    if (selectedDiscount != null) {

                        totalPrice += selectedDiscount.getPrice();
                    } else {
                        //vychozi cena hriste
                        totalPrice += getDefaultPrice();
                    }
                }
            }

            // Products are added even for a slot paid by the tee-time fee, and unselected products
            // are skipped.
            if (products.get(i) != null) {
                for (Product product : products.get(i)) {
                    if (product.isSelected()) {
                        totalPrice += product.getPrice();
                    }
                }
            }

        }

        // Any negative sum is replaced, so every negative total comes out as exactly -1.0.
        if (totalPrice < 0) {
            totalPrice = new Double(-1);
        }

        return totalPrice;
    }

    public void setReferenceReservation(ReservationListData referenceReservation) {
        this.referenceReservation = referenceReservation;
    }

    /**
     * setIsMoveMode and setMoveMode both write the same isMoveMode field.
     */
    public void setIsMoveMode(boolean isMoveMode) {
        this.isMoveMode = isMoveMode;
    }

    public boolean isMoveMode() {
        return isMoveMode;
    }

    public void setMoveMode(boolean moveMode) {
        isMoveMode = moveMode;
    }

    public ReservationListData getReferenceReservation() {
        return referenceReservation;
    }

    public boolean isCsobMode() {
        return csobMode;
    }

    public void setCsobMode(boolean csobMode) {
        this.csobMode = csobMode;
    }

    /**
     * V případě použití CLUBCARD vráti isForSale podle řešení kolize podmínek.
     */
    public boolean getIsForSale() {

        // Checks only slot indexes 0 to 3. The first selected discount that carries club-card data
        // and restrictions forbidding sale makes the answer false at once. Discounts without
        // club-card data or without restrictions are ignored. If none of them forbids sale, the
        // manager's own restrictions decide, so restrictions must be set before calling.
        for (int i = 0; i < 4; i++) {

            GameDiscount selectedDiscount = getSelectedDiscounts().get(i);

            if (selectedDiscount != null && selectedDiscount.getClubCardData() != null) {
                //pokud je na jednom řádku clubcard a je zakázané isForSale, vracím false
                if (selectedDiscount.getRestrictions() != null) {
                    if (!selectedDiscount.getRestrictions().isForSale) {
                        return false;
                    }
                }
            }
        }

        // Reads the Boolean field directly and unboxes it, so both restrictions and its isForSale
        // value must be non-null here.
        return restrictions.isForSale;
    }

    /**
     * V případě použití CLUBCARD vráti isForReservation podle řešení kolize podmínek.
     */
    public boolean getIsForReservation() {

        // Applies the same rule as getIsForSale to isForReservation. The first of slots 0 to 3
        // whose club-card discount forbids reservation returns false; otherwise the manager's
        // restrictions decide.
        for (int i = 0; i < 4; i++) {

            GameDiscount selectedDiscount = getSelectedDiscounts().get(i);

            if (selectedDiscount != null && selectedDiscount.getClubCardData() != null) {
                //pokud je na jednom řádku clubcard a je zakázané isForReservation, vracím false
                if (selectedDiscount.getRestrictions() != null) {
                    if (!selectedDiscount.getRestrictions().isForReservation) {
                        return false;
                    }
                }
            }
        }

        // Unboxed like the sale flag above, so restrictions.isForReservation must be set.
        return restrictions.isForReservation;
    }
}
