/*
 * Converts a value to a score with one of two formulas, chosen by whether Smoke_While_Quit is
 * below 32.
 */
package com.obdarix.app.util;

public class ScoreMapper {
    public static int toScore(int value, int Smoke_While_Quit) {
        int score = 0;

        if (Smoke_While_Quit < 32) {
            // e.g. value 60 gives 95 - 58.33 ≈ 37; any result below 5 becomes 4.
            score = (int)Math.round(1.5833333333333333 * value - 58.33);
            if (score < 5) score = 4;
        } else {
            // value 90 gives 99 - 27.72, so 71; value 50 gives 25 - 11 = 14; 20 or below stays 0.
            if (value > 98) {
                score = value;
            } else if (value > 74) {
                score = (int)(99-3.08*(99-value));
            } else if (value > 20) {
                score = (int)(25-0.44*(75-value));
            }

            score = Math.max(score, 0);
        }

        return score;
    }
}
