// Stand-in for LitePal, written for this project: per-field column settings read by org.litepal.Table.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** The field is not stored. */
    boolean ignore() default false;

    /** false makes the column NOT NULL. */
    boolean nullable() default true;

    /** The column gets an index. */
    boolean index() default false;
}
