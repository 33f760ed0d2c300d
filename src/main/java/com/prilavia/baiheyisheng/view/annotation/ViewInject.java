/*
 * Marks a field with a single int value and keeps the mark at runtime, so reflection can read it.
 */
package com.prilavia.baiheyisheng.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ViewInject {  
    int value();  
}
