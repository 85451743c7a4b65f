/*
 * Kinds of goal, each tied to the key stored in the goals table's type column and used in
 * GoalTarget queries.
 */
package com.obdarix.app.goals;

public enum GoalType {

    NUM_PUFFS("numPuffs"),
    NICOTINE("nicotine"),
    REAL_CIGS("rcigCount");

    public static GoalType fromKey(String key) {
        for (GoalType type : values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        // An unknown or null key returns null rather than throwing.
        return null;
    }

    public final String key;

    private GoalType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

}
