package cz.seltevex.teetimebase;

/**
 * Enum handling the state and regions
 */

public enum StateRegions {
    /**
     * Two levels: a whole state or one of its regions.
     */
    STATE, REGION
}
