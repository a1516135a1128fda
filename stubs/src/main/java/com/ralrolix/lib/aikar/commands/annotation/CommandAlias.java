// Stand-in for the ACF command framework (@CommandAlias), which no registry serves here.
package com.ralrolix.lib.aikar.commands.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Labels separated by '|'; on a class the root command and its aliases, on a method standalone labels. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface CommandAlias {
    String value();
}
