// Stand-in for the host platform's open-API annotation on a model field (documentation only).
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParam {
    String value() default "";

    String example() default "";

    boolean required() default false;
}
