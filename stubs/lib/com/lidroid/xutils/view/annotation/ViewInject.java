/*
 * Stand-in for the xUtils library's @ViewInject annotation (the library is not served by any
 * registry here). Marks a field of an Activity that ViewUtils.inject fills with the view of this id.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
