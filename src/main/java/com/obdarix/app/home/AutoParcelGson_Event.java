/*
 * Concrete Event whose four fields Gson fills from the JSON keys id, date, template and data; the
 * getters return them as they are. equals accepts any Event and compares it field by field through
 * its getters, and hashCode mixes the same four fields. Both call methods on date, template and
 * data, so those must be non-null.
 */
package com.obdarix.app.home;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_Event extends Event {

	@SerializedName(value = "id")
	private long id;

	@SerializedName(value = "date")
	private org.joda.time.DateTime date;

	@SerializedName(value = "template")
	private String template;

	@SerializedName(value = "data")
	private JsonObject data;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public org.joda.time.DateTime getDate() {
        return date;
    }

    @Override
    public String getTemplate() {
        return template;
    }

    @Override
    public JsonObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Event{"
                + "id=" + id
                + ", date=" + date
                + ", template=" + template
                + ", data=" + data
                + "}";
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Any Event subclass can compare equal, not only this class, since the other side is read
        // through the getters.
        if (object instanceof Event) {
            Event that = (Event) object;
            return this.id == that.getId()
                    && this.date.equals(that.getDate())
                    && this.template.equals(that.getTemplate())
                    && this.data.equals(that.getData());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each step multiplies by 1000003 and then XORs in the next field's hash, so the order of
        // the fields changes the result.
        h *= 1000003;
        // Folds the 64-bit id into 32 bits by XORing its high half with its low half; for id 5
        // this gives 5.
        h ^= (int) ((id >>> 32) ^ id);
        h *= 1000003;
        h ^= date.hashCode();
        h *= 1000003;
        h ^= template.hashCode();
        h *= 1000003;
        h ^= data.hashCode();
        return h;
    }

}
