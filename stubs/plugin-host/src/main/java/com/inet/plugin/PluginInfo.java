// Stands in for the host's PluginInfo: marks a plug-in's entry class; the host finds the class by it.
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo
{
    String id();

    String version() default "";

    String dependencies() default "";

    String optionalDependencies() default "";

    String group() default "";

    String[] packages() default {};

    String internal() default "";
}
