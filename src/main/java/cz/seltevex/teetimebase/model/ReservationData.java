/*
 * Holds the fields of one reservation as plain values with getters and setters: ids of a first and
 * second resource, a date-time for each, a game type and a list of ReservationPlayer entries. No
 * method here checks or combines the values, so whatever a caller sets is returned unchanged.
 */
package cz.seltevex.teetimebase.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReservationData {

    Integer firstResurceId;
    Integer secondResourceId;
    Date firstDateTime;
    Date secondDateTime;
    String gameType;
    /**
     * Starts as an empty list, so getPlayers returns a list that can be added to until setPlayers
     * replaces it.
     */
    List<ReservationPlayer> players = new ArrayList<>();

    public Integer getFirstResurceId() {
        return firstResurceId;
    }

    public void setFirstResurceId(Integer firstResurceId) {
        this.firstResurceId = firstResurceId;
    }

    public Integer getSecondResourceId() {
        return secondResourceId;
    }

    public void setSecondResourceId(Integer secondResourceId) {
        this.secondResourceId = secondResourceId;
    }

    public Date getFirstDateTime() {
        return firstDateTime;
    }

    public void setFirstDateTime(Date firstDateTime) {
        this.firstDateTime = firstDateTime;
    }

    public Date getSecondDateTime() {
        return secondDateTime;
    }

    public void setSecondDateTime(Date secondDateTime) {
        this.secondDateTime = secondDateTime;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public List<ReservationPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<ReservationPlayer> players) {
        this.players = players;
    }
}
