// Stands in for jsr305's javax.annotation.Nonnull, whose annotation cannot stand in type positions
// (List<@Nonnull FSFile>, byte @Nullable []); this one may, as well as on declarations.
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE_USE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE } )
public @interface Nonnull
{
}
