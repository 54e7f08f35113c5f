package cz.seltevex.teetimebase.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayingHCPHelperTest {

    @Test
    public void playingHcpFollowsSlopeRatingAndPar() {
        // HCP 18 on a slope 113 course of rating 72 and par 72 plays 18.
        assertEquals(18, PlayingHCPHelper.getPlayingHcp(72.0, 113, 72, 18.0, 18));
        // Slope 130: 18 * 130 / 113 = 20.7, rating 71.3 on par 72 gives 20.0, rounded 20.
        assertEquals(20, PlayingHCPHelper.getPlayingHcp(71.3, 130, 72, 18.0, 18));
        // Nine holes halve the course handicap.
        assertEquals(9, PlayingHCPHelper.getPlayingHcp(36.0, 113, 36, 18.0, 9));
    }

    @Test
    public void handicapsAbove36AddTheirExcessWithoutSlope() {
        // 40 = 36 through the slope plus 4 as it is.
        assertEquals(40, PlayingHCPHelper.getPlayingHcp(72.0, 113, 72, 40.0, 18));
        // 99.9 (no handicap yet) counts as 36.
        assertEquals(36, PlayingHCPHelper.getPlayingHcp(72.0, 113, 72, 99.9, 18));
    }

    @Test
    public void halvesRoundUp() {
        assertEquals(3.0, PlayingHCPHelper.roundAwayFromZero(2.5), 0);
        assertEquals(-3.0, PlayingHCPHelper.roundAwayFromZero(-2.5), 0);
        // Below par the playing handicap rounds a half up, towards zero: -2.5 plays -2.
        assertEquals(-2, PlayingHCPHelper.getPlayingHcp(69.5, 113, 72, 0.0, 18));
    }
}
