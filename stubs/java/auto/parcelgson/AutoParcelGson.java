// Stand-in for auto-parcel-gson's runtime annotation (not served): marks an abstract value type
// whose generated AutoParcelGson_* subclass Gson fills.
package auto.parcelgson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoParcelGson {
}
