package com.zenletia.lib.safecall;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a plugin method callable from Unity; the command name is value(), or the method name when
 * empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnCall {
    /**
     * When left empty the method's own name is used, so renaming the method changes the command.
     */
    String value() default "";
}
