package cz.seltevex.teetimebase.model.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Game types.
 */
public class GameTypes {


    List<GameType> gameTypes = new ArrayList<>();

    /**
     * Instantiates a new Game types.
     */
    public GameTypes(){
        init();
    }

    private void init(){
        // Defaults first (1, 9, 18, 19), then Driving (20) and Indoor (21). Those two exist only
        // in this full list.
        gameTypes.addAll(getDefaultGameTypes());
        gameTypes.add(new GameType(20, "Driving", 20));
        gameTypes.add(new GameType(21, "Indoor", 21));
    }


    /**
     * Gets game types.
     *
     * @return the game types
     */
    public List<GameType> getGameTypes() {
        return gameTypes;
    }

    /**
     * Sets game types.
     *
     * @param gameTypes the game types
     */
    public void setGameTypes(List<GameType> gameTypes) {
        this.gameTypes = gameTypes;
    }

    /**
     * Gets default game types.
     *
     * @return the default game types
     */
    public List<GameType> getDefaultGameTypes(){
        // Builds a new list and new objects on every call, so callers may modify the result
        // without affecting each other.
        List<GameType> gt = new ArrayList<>();
        gt.add(new GameType(1, "1+", 1));
        gt.add(new GameType(9, "9", 9));
        gt.add(new GameType(18, "18", 18));
        gt.add(new GameType(19, "18+", 19));
        return gt;
    }
}
