// Stand-in for the curam.util.type annotation, which no registry serves: it only marks a type or member.
package curam.util.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AccessLevel {
    AccessLevelType value();
}
