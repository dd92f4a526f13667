package com.huawei.shield;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an SDK class that stands in for the framework class named by value (a type descriptor,
 * e.g. "Landroid/app/Activity;") when an app is wrapped (see WrappingConfig).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface WedgeClass
{
    String value();
}
