/*
 * Marks a field with a required selected string and an optional noSelected string, both readable
 * by reflection at runtime.
 */
package com.selrivio.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface YlIocSelect {
	String selected();
	String noSelected() default "";
}
