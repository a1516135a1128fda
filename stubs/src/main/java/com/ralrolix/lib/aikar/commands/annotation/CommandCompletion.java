// Stand-in for the ACF command framework (@CommandCompletion), which no registry serves here.
package com.ralrolix.lib.aikar.commands.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Completion per argument, separated by spaces: `@id` of a registered completion or literal values split on '|'. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandCompletion {
    String value();
}
