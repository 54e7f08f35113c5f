/*
 * Maps a one-letter code to MALE ("M") or FEMALE ("F"). getSex returns FEMALE only for exactly
 * "F", and MALE for anything else, including null, empty or lower-case input.
 */
package cz.seltevex.teetimebase;

import android.text.TextUtils;

public enum Sex {
    MALE("M"),
    FEMALE("F");

    String sexString;

    Sex(String sexString) {
        this.sexString = sexString;
    }

    public String getSexString() {
        return sexString;
    }

    public void setSex(String sexString) {
        this.sexString = sexString;
    }

    public static Sex getSex(String sexString) {
        if (!TextUtils.isEmpty(sexString) && sexString.equals("F")) {
            return FEMALE;
        }

        return MALE;
    }
}
