/*
 * Holds the record of one played game: it keeps the tournament data inherited from Tournament and
 * adds per-golfer details such as handicap before and after, scores, round, tee color and course
 * id. An instance is either filled field by field after the no-argument constructor, or seeded
 * from an existing Tournament and then given its game-specific values through the setters.
 */
package cz.seltevex.teetimebase.model.filter;

import cz.seltevex.teetimebase.model.tournament.Tournament;

import java.io.Serializable;

/**
 * Class which contains informations about played game (tournament).
 * 
 */
public class PlayedGame extends Tournament implements Serializable {

    private String hcpBefore;
    private String hcpAfter;
    private int stipRoundId;
    private String golferName;
    private Integer golferId;
    private String bttoScore;
    private Integer stablefordScore;
    private String gameType;
    /**
     * Starts at 1, so a game whose round is never set reports the first round.
     */
    private Integer round = 1;
    private String roundName;
    private String teeColor;
    private String norm;
    private int courseId;
    /**
     * False unless set through setOwnGame, because neither constructor assigns it.
     */
    private boolean isOwnGame;

    public PlayedGame(){}
    
    /**
     * Copies only these eight tournament properties through the inherited setters; every field
     * declared in this class keeps its default, so round is 1, the int and boolean fields are 0 or
     * false, and the rest stay null until set.
     */
    public PlayedGame(Tournament t)
    {
        this.setCourseName(t.getCourseName());
        this.setDateTime(t.getDateTime());
        this.setFees(t.getFees());
        this.setId(t.getId());
        this.setName(t.getName());
        this.setNumRounds(t.getNumRounds());
        this.setOpenedReg(t.getOpenedReg());
        this.setRegistered(t.getRegistered());
    }

    public String getBttoScore() {
        return bttoScore;
    }

    public void setBttoScore(String bttoScore) {
        this.bttoScore = bttoScore;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getHcpAfter() {
        return hcpAfter;
    }

    public void setHcpAfter(String hcpAfter) {
        this.hcpAfter = hcpAfter;
    }

    public String getHcpBefore() {
        return hcpBefore;
    }

    public void setHcpBefore(String hcpBefore) {
        this.hcpBefore = hcpBefore;
    }

    public Integer getStablefordScore() {
        return stablefordScore;
    }

    public void setStablefordScore(Integer stablefordScore) {
        this.stablefordScore = stablefordScore;
    }

    public Integer getGolferId() {
        return golferId;
    }

    public void setGolferId(Integer golferId) {
        this.golferId = golferId;
    }

    public String getGolferName() {
        return golferName;
    }

    public void setGolferName(String golferName) {
        this.golferName = golferName;
    }

    public Integer getRound() {
        return round;
    }

    public void setRound(Integer round) {
        this.round = round;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    /**
     * Boxes the primitive field, so the result is 0 when never set and is never null.
     */
    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getStipRoundId() {
        return stipRoundId;
    }

    /**
     * The argument is unboxed into an int field, so passing null throws a NullPointerException.
     */
    public void setStipRoundId(Integer stipRoundId) {
        this.stipRoundId = stipRoundId;
    }

    public String getTeeColor() {
        return teeColor;
    }

    public void setTeeColor(String teeColor) {
        this.teeColor = teeColor;
    }

    public String getNorm() {
        return norm;
    }

    public void setNorm(String norm) {
        this.norm = norm;
    }

    public boolean isOwnGame() {
        return isOwnGame;
    }

    public void setOwnGame(boolean isOwnGame) {
        this.isOwnGame = isOwnGame;
    }
}
