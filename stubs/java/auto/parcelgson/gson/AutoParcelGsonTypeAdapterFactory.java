// Stand-in for auto-parcel-gson's Gson factory (not served): reads and writes an @AutoParcelGson
// type through its generated class, AutoParcelGson_ plus the nested type names joined by "_".
package auto.parcelgson.gson;

import auto.parcelgson.AutoParcelGson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class AutoParcelGsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (!raw.isAnnotationPresent(AutoParcelGson.class)) {
            return null;
        }
        String pkg = raw.getPackage().getName();
        String nested = raw.getName().substring(pkg.length() + 1).replace('$', '_');
        try {
            return (TypeAdapter<T>) gson.getAdapter(Class.forName(pkg + ".AutoParcelGson_" + nested));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No generated class for " + raw.getName(), e);
        }
    }
}
