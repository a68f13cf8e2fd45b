// Stand-in for the host platform's SDK annotation: marks a type as public SDK surface. Nothing reads it at run time.
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SdkPublic {
}
