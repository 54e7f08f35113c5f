/*
 * Process-wide cache of ResourceHotDeals lists per day, created on the first getInstance call.
 * Keys are Date.getTime() milliseconds, so the Date and Long overloads reach the same entries.
 */
package cz.seltevex.teetimebase.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HotDealsFlightCache {

  private HashMap<Long, List<ResourceHotDeals>>     data = new HashMap<Long, List<ResourceHotDeals>>();
  private static HotDealsFlightCache instance = null;

  public static HotDealsFlightCache getInstance() {
    if (instance != null) {
      return instance;
    }
    instance = new HotDealsFlightCache();
    return instance;
  }

  /**
   * Only the exact same millisecond finds this list again; another time on the same day is a
   * separate key, and a repeated key replaces the list.
   */
  public void addHotDealsForDay(Date day, List<ResourceHotDeals> data) {
    this.data.put(day.getTime(), data);
  }

  public void addHotDealsForDay(Long day, List<ResourceHotDeals> data) {
    this.data.put(day, data);
  }

  public List<ResourceHotDeals> getHotDealsForDay(Date day) {
    return this.data.get(day.getTime());
  }

  public List<ResourceHotDeals> getHotDealsForDay(Long day) {
    return this.data.get(day);
  }

  public void clearFlights(){
    this.data.clear();
  }
}
