/*
 * Wraps a map from string keys to StipRoundParam and derives from it a list of distinct tee colors
 * in order sequence, cached after the first call.
 */
package cz.seltevex.teetimebase.model.playinghcp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StipRoundParams {
    
    HashMap<String,StipRoundParam> paramsMap = new HashMap<>();
    private List<String> colors;
    
    public HashMap<String, StipRoundParam> getParamsMap() {
        return paramsMap;
    }
    public StipRoundParam get(String key) {
        return paramsMap.get(key);
    }
    
    public void setParamsMap(HashMap<String, StipRoundParam> paramsMap) {
        this.paramsMap = paramsMap;
        // Drops the cached colors so the next getColors rebuilds them from the new map. Edits made
        // through getParamsMap do not clear the cache.
        this.colors = null;
    }
    
    public List<String> getColors() {
        if (colors != null)
            return colors;
        colors = new ArrayList<>();
        List<StipRoundParam> list = new ArrayList<>(paramsMap.values());
        // Sorts by each param's order, and a repeated color keeps its first, lowest-order place:
        // orders 1 yellow, 2 red, 3 yellow give [yellow, red].
        Collections.sort(list);
        for (StipRoundParam param:list) {
            if(!colors.contains(param.getTeeColor()))
                colors.add(param.getTeeColor());
        }
        return colors;
    }
    
}
