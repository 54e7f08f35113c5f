/*
 * Computes a whole-number playing handicap from the handicap index, the course rating cr, par and
 * the value ch, halving the figures for 9 holes, using the rounding rules below.
 */
package cz.seltevex.teetimebase.util;

public class PlayingHCPHelper {
    public static int getPlayingHcp(double handicapIndex, double cr, int par, double ch, int holeCount) {
        int Playinghcp = 0;
        double temp = 0;
        // For ch between 37 and 54, the part above 36 is set aside in temp and added back after
        // scaling, unscaled: ch 40 gives temp 4 and ch 36.
        if ((ch >= 37) && (ch <= 54)) {
            temp = ch - 36;
            ch = 36;
        }
        // 99.9 is treated as 36 before scaling; -99.9 and 100 become 0.
        if (ch == 99.9) {
            ch = (36.0 * cr) / 113;
        } else if ((ch == -99.9) || (ch == 100)) {
            ch = 0;
        } else {
            // Scales by cr/113: ch 18 with cr 126 gives 18 * 126 / 113 ≈ 20.07.
            ch = (ch * cr) / 113;
        }
        if (holeCount == 9) {
            ch = ch / 2;
            temp = temp / 2;
        }

        // Example: 20.07 + index 12 = 32.07, minus par 72 = -39.93, rounded to -40, plus temp 0
        // gives -40.
        Double bilance = ch + handicapIndex;
        Double bilance2 = roundPlayingHcp(bilance - par);
        Playinghcp = Double.valueOf(roundPlayingHcp(bilance2 + temp)).intValue();
        return Playinghcp;
    }

    private static double roundPlayingHcp(double bilance) {
        double zaokrouhleno = 0;
        // Shifting a negative value by +100 makes Math.round's half-up rule round ties upward:
        // -2.5 becomes 97.5, then 98, then -2, whereas roundAwayFromZero(-2.5) alone would give
        // -3. This holds for values above -100.
        if (bilance < 0) {
            zaokrouhleno = roundAwayFromZero(bilance + 100) - 100;
        } else {
            zaokrouhleno = roundAwayFromZero(bilance);
        }
        return zaokrouhleno;
    }

    /**
     * Rounds ties away from zero on both sides: 2.5 gives 3 and -2.5 gives -3.
     */
    public static double roundAwayFromZero(double value) {
        if (value < 0) {
            return -Math.round(-value);
        }
        return Math.round(value);
    }
}
