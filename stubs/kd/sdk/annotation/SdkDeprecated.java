// Stand-in for the host platform's SDK annotation: marks a type or member as deprecated SDK surface.
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SdkDeprecated {
}
