// Stands in for the host's marker of an API that is only meant for its own plug-ins.
package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention( RetentionPolicy.CLASS )
public @interface InternalApi
{
}
