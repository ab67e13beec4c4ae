/*
 * Runs, by reflection, every no-argument method marked OnNetworkConnected on an object. It walks
 * up the class chain to just below Object, so private and inherited methods run too.
 */
package com.mivator.jiujiugk.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注解处理
 */
public class AnnotateUtils {

    /**
     * 调用 target 中所有标注了 {@link OnNetworkConnected} 的无参方法
     */
    public static void onNetworkConnected(Object target) {
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.isAnnotationPresent(OnNetworkConnected.class) && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (IllegalAccessException e) {
                        MyLog.e("AnnotateUtils: " + e);
                    } catch (InvocationTargetException e) {
                        // An exception thrown inside the marked method is rethrown unchecked with
                        // its own cause. A failed access is only logged.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
