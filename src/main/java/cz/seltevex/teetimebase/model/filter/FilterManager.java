package cz.seltevex.teetimebase.model.filter;

import android.content.Context;
import android.util.SparseArray;

import cz.seltevex.teetimebase.datasource.StateDataSource;
import cz.seltevex.teetimebase.model.Region;
import cz.seltevex.teetimebase.model.State;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Filter manager.
 */
public class FilterManager {


    /**
     * Each map is keyed by the entry's own id or index (state id, game type index, reservation
     * index). A put with an existing key replaces the earlier entry.
     */
    private SparseArray<State> states = new SparseArray<>();
    private SparseArray<Equipment> equipments = new SparseArray<>();
    private SparseArray<Region> regions = new SparseArray<>();
    private SparseArray<GameType> gameTypes = new SparseArray<>();
    private SparseArray<Reservation> reservations = new SparseArray<>();

    /**
     * The single instance.
     */
    private static FilterManager instance = null;
    private List<State> stateList;

    /**
     * Private so that instances come only from getinstance or setInstance.
     */
    private FilterManager() {}

    /**
     * Gets the centralized state
     * container and initializes it
     * with default values.
     *
     * @param context the context
     * @return the single instance.
     */
    public static FilterManager getinstance(Context context) {
        // The first caller's context initialises the instance. Later contexts are ignored until
        // clear is called.
        if(instance == null) {
            instance = new FilterManager();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Creates a clean state. Use this method
     * in order to prepare the state for a next time.
     *
     * @param context the context
     */
    private void init(Context context){
        // Clearing first makes init usable as a reset. Equipments and regions are left empty here,
        // so they hold only what callers set.
        equipments.clear();
        states.clear();
        stateList = null;
        regions.clear();
        gameTypes.clear();
        reservations.clear();

        // Only the four default game types (keys 1, 9, 18, 19) are loaded. Driving and Indoor from
        // GameTypes are not.
        List<GameType> gameTypeList = new GameTypes().getDefaultGameTypes();
        for(GameType gt: gameTypeList){
            gameTypes.put(gt.getIndex(), gt);
        }
        // Only the online reservation (key 1) starts in the filter. Offline is not loaded.
        Reservation res = new Reservations().getOnline();
        reservations.put(res.getIndex(), res);

        setStates(context);
    }

    private void setStates(Context context){
        StateDataSource dataSource = new StateDataSource(context);
        dataSource.open();
        // States are keyed by id. If two rows share an id, the later one wins.
        List<State> tmp = dataSource.getStates("reservation");
        for(State s: tmp){
            states.put(s.getId(), s);
        }
        // The source is closed once the rows are copied, so the states map does not depend on it.
        dataSource.close();
    }

    /**
     * Clear.
     *
     * @param context the context
     */
    public void clear(Context context){
        init(context);
    }

    /**
     * Gets equipments.
     *
     * @return the equipments
     */
    public SparseArray<Equipment> getEquipments() {
        return equipments;
    }

    /**
     * Sets equipments.
     *
     * @param equipments the equipments
     */
    public void setEquipments(SparseArray<Equipment> equipments) {
        this.equipments = equipments;
    }

    /**
     * Gets regions.
     *
     * @return the regions
     */
    public SparseArray<Region> getRegions() {
        return regions;
    }

    /**
     * Sets regions.
     *
     * @param regions the regions
     */
    public void setRegions(SparseArray<Region> regions) {
        this.regions = regions;
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static FilterManager getInstance() {
        // Returns null until getinstance or setInstance has been called.
        return instance;
    }

    /**
     * Sets instance.
     *
     * @param instance the instance
     */
    public static void setInstance(FilterManager instance) {
        FilterManager.instance = instance;
    }

    /**
     * Gets game types.
     *
     * @return the game types
     */
    public SparseArray<GameType> getGameTypes() {
        return gameTypes;
    }

    /**
     * Sets game types.
     *
     * @param gameTypes the game types
     */
    public void setGameTypes(SparseArray<GameType> gameTypes) {
        this.gameTypes = gameTypes;
    }

    /**
     * Gets reservations.
     *
     * @return the reservations
     */
    public SparseArray<Reservation> getReservations() {
        return reservations;
    }

    /**
     * Sets reservations.
     *
     * @param reservations the reservations
     */
    public void setReservations(SparseArray<Reservation> reservations) {
        this.reservations = reservations;
    }

    /**
     * Gets states.
     *
     * @return the states
     */
    public SparseArray<State> getStates() {
        return states;
    }


    /**
     * Gets the state list
     *
     * @return list of states
     */
    public List<State> getStateList(){

        // The list is built from the states map on the first call after the states are set, then
        // the same list is returned. Entries that are null in the map are skipped.
        if(stateList == null) {
            stateList = new ArrayList<>();
            State state = null;
            for (int i = 0; i < this.states.size(); i++) {
                state = this.states.valueAt(i);
                if (state != null){
                    stateList.add(state);
                }
            }
        }else {
            return stateList;
        }

        return stateList;
    }


    /**
     * Whether any of the states is active in the filter.
     *
     * @return boolean
     */
    public boolean isSomeStateActive(){

        // Returns false when there are no states.
        boolean isActive = false;
        for(State st: getStateList()){
            if(st.getIsActiveFiltered()){
                isActive = true;
                break;
            }
        }

        return isActive;
    }


    /**
     * Stores users selected states to the DB.
     *
     * @param context the context
     */
    public void pushStatesToDB(Context context){
        StateDataSource dataSource = new StateDataSource(context);
        dataSource.open();
        // Writes the cached list from getStateList, not the states map directly.
        dataSource.createAfterDeleteTransactional(getStateList());
        dataSource.close();
    }

    /**
     * Sets states.
     *
     * @param states the states list
     */
    public void setStates(SparseArray<State> states) {
        this.states = states;
        this.stateList = null;
    }
}
