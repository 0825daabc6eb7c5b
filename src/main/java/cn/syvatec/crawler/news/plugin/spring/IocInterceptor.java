/*
 * Before each controller action, sets the controller's fields marked Inject.BY_NAME or
 * Inject.BY_TYPE to beans looked up by field name or field type in the static Spring context, then
 * runs the action.
 */
package cn.syvatec.crawler.news.plugin.spring;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;

import java.lang.reflect.Field;

import org.springframework.context.ApplicationContext;

/**
 * 按 Inject 注解从 spring 容器注入 controller 的属性
 */
public class IocInterceptor implements Interceptor {

    /**
     * Null until SpringPlugin.start assigns it, so that plugin must start before any intercepted
     * request.
     */
    static ApplicationContext ctx;

    public void intercept(Invocation inv) {
        Controller controller = inv.getController();
        try {
            // getDeclaredFields covers only fields declared on the concrete controller class, not
            // inherited ones.
            for (Field field : controller.getClass().getDeclaredFields()) {
                Object bean = null;
                if (field.isAnnotationPresent(Inject.BY_NAME.class)) {
                    bean = ctx.getBean(field.getName());
                } else if (field.isAnnotationPresent(Inject.BY_TYPE.class)) {
                    bean = ctx.getBean(field.getType());
                }
                if (bean != null) {
                    field.setAccessible(true);
                    field.set(controller, bean);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        inv.invoke();
    }
}
