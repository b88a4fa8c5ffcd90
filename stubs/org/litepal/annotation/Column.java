// Stand-in for LitePal's org.litepal.annotation.Column (LitePal is not served by any registry):
// only the defaultValue member, which the app's models use. The stand-in turns it into the
// column's DEFAULT clause when it creates the table.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Value the column takes when a row is inserted with this field left null.
     */
    String defaultValue() default "";
}
