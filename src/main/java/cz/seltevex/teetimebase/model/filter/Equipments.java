/*
 * Builds a fixed list of nineteen Equipment entries, each pairing a name with a number, whenever
 * an instance is created; afterwards the list is only read or replaced through the accessors.
 */
package cz.seltevex.teetimebase.model.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Equipments.
 */
public class Equipments {





    /**
     * Filled by the constructor, so a new instance holds all nineteen entries until the list is
     * replaced.
     */
    List<Equipment> equipments = new ArrayList<>();

    /**
     * Instantiates a new Equipments.
     */
    public Equipments(){
        init();
    }

    /**
     * Each number is a distinct power of two, from 1 up to 262144, so any set of entries has a
     * unique sum; for example clubRoom 2 plus drivingRange 4 gives 6, which no other combination
     * yields.
     */
    private void init(){
        equipments.add(new Equipment("academy", 1));
        equipments.add(new Equipment("clubRoom", 2));
        equipments.add(new Equipment("drivingRange", 4));
        equipments.add(new Equipment("puttingGreen", 8));
        equipments.add(new Equipment("professional", 16));
        equipments.add(new Equipment("proShop", 32));
        equipments.add(new Equipment("rentTrolleys", 64));
        equipments.add(new Equipment("rentCars", 128));
        equipments.add(new Equipment("rentSticks", 256));
        equipments.add(new Equipment("caddy", 512));
        equipments.add(new Equipment("parking", 1024));
        equipments.add(new Equipment("restaurant", 2048));
        equipments.add(new Equipment("accomodation", 4096));
        equipments.add(new Equipment("childCorner", 8192));
        equipments.add(new Equipment("tenisCourts", 16384));
        equipments.add(new Equipment("squash", 32768));
        equipments.add(new Equipment("bikeRent", 65536));
        equipments.add(new Equipment("horseRide", 131072));
        equipments.add(new Equipment("wellness", 262144));
    }

    /**
     * Gets equipments.
     *
     * @return the equipments
     */
    public List<Equipment> getEquipments() {
        // Returns the stored list itself, so changes made by the caller alter this object's list.
        return equipments;
    }

    /**
     * Sets equipments.
     *
     * @param equipments the equipments
     */
    public void setEquipments(List<Equipment> equipments) {
        this.equipments = equipments;
    }
}
