/*
 * Holds a date and a count that Gson reads from the JSON keys date and nb, with equality over both
 * values.
 */
package com.obdarix.app.profile;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_User_RCigs extends User.RCigs {

    @SerializedName("date")
    private org.joda.time.LocalDate date;

    @SerializedName("nb")
    private int count;

    /**
     * getUrl returns the date field.
     */
    @Override
    org.joda.time.LocalDate getUrl() {
      return date;
    }

    @Override
    int getCount() {
      return count;
    }

    @Override
    public String toString() {
      return "RCigs{"
            + "date=" + date
            + ", count=" + count
           + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User.RCigs) {
        User.RCigs that = (User.RCigs)o;
        return (this.date.equals(that.getUrl()))
             && (this.count == that.getCount());
      }
      return false;
    }

    @Override
    public int hashCode() {
      int h = 1;
      h *= 1000003;
      h ^= this.date.hashCode();
      h *= 1000003;
      // count is an int and is XORed in directly. For a date hash d and count 3 the result is
      // ((1000003 ^ d) * 1000003) ^ 3.
      h ^= this.count;
      return h;
    }

}
