/*
 * Value object pairing a GoalType with a float amount, with value equality and a query string
 * built from the type key and the amount.
 */
package com.obdarix.app.goals;

public class GoalTarget {

    private GoalType type;
    private float value;

    public GoalTarget(GoalType type, float value) {
        this.type = type;
        this.value = value;
        if (this.type == null) {
            throw new NullPointerException();
        }
    }

    public String toQuery() {
        return buildQuery(type, String.valueOf(value));
    }

    private static String buildQuery(GoalType type, String value) {
        // For NUM_PUFFS with 50 this gives [me.numPuffs](CURDATE(),CURDATE(1))<50.0, because
        // String.valueOf prints the float with a decimal part.
        return String.format("[me.%s](CURDATE(),CURDATE(1))<%s", type.key, value);
    }

    public GoalType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GoalTarget that = (GoalTarget) o;
        return Float.compare(that.value, value) == 0 && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        // Both 0.0 and -0.0 hash to 0, which stays consistent with equals because equal values
        // still hash alike.
        result = 31 * result + (value != +0.0f ? Float.floatToIntBits(value) : 0);
        return result;
    }

}
