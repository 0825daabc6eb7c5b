/*
 * Groups two marker annotations, one for injection by bean name and one by class type; both are
 * kept at runtime and allowed only on fields, so reflection can read them from a field, and the
 * private constructor keeps the holder itself from being created.
 */
package cn.syvatec.crawler.news.plugin.spring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * spring 注入
 */
public class Inject {

    private Inject() {
    }

    /**
     * 根据名称注入
     */
    @Inherited
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BY_NAME {

    }

    /**
     * 根据class type注入
     */
    @Inherited
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BY_TYPE {

    }
}
