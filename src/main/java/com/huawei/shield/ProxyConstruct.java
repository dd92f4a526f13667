package com.huawei.shield;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an SDK class whose constructors replace those of the framework class named by value when
 * an app is wrapped (see WrappingConfig); isView tells that the class is a View.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ProxyConstruct
{
    String value();

    boolean isView() default false;
}
