/*
 * Process-wide cache of flight lists and reservation details per day, keyed by the day's
 * Date.getTime() milliseconds. getInstance creates the single instance on its first call. The Date
 * and Long overloads share one key space, so a Date and its getTime() value reach the same entry,
 * and clearFlights empties both maps together.
 */
package cz.seltevex.teetimebase.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FlightsCache {

  private HashMap<Long, List<Flight>>     data = new HashMap<Long, List<Flight>>();
  private HashMap<Long, ResourceReservationDetail> details = new HashMap<Long, ResourceReservationDetail>();
  private static FlightsCache instance = null;

  public static FlightsCache getInstance() {
    if (instance != null) {
      return instance;
    }
    instance = new FlightsCache();
    return instance;
  }

  /**
   * The key is the exact millisecond, so a Date at another time on the same day gets a separate
   * entry; a second put for the same key replaces the list.
   */
  public void addFlightsForDay(Date day, List<Flight> data) {
    this.data.put(day.getTime(), data);
  }
  public void addResourceDetailForDay(Date day, ResourceReservationDetail data){
    this.details.put(day.getTime(), data);
  }
  public void addFlightsForDay(Long day, List<Flight> data) {
    this.data.put(day, data);
  }

  /**
   * Returns null when no detail was stored for exactly this millisecond.
   */
  public ResourceReservationDetail getDetailForDay(Date day){
    return details.get(day.getTime());
  }

  public List<Flight> getFlightsForDay(Date day) {
    return this.data.get(day.getTime());
  }

  public List<Flight> getFlightsForDay(Long day) {
    return this.data.get(day);
  }

  public void clearFlights(){
    this.data.clear();
    this.details.clear();
  }
}
