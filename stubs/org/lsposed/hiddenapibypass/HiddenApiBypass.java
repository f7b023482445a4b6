package org.lsposed.hiddenapibypass;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 替身：代替 org.lsposed.hiddenapibypass:hiddenapibypass 的 HiddenApiBypass。
 * 真库只能在 ART 上运行（在 JVM/Robolectric 上类初始化即抛 ExceptionInInitializerError），
 * 这里只提供 PermissionController 用到的 getInstanceFields：用普通反射列出该类及其父类的实例字段。
 */
public final class HiddenApiBypass {

    private HiddenApiBypass() {
    }

    /**
     * 该类及其所有父类声明的非 static 字段
     */
    public static List<Field> getInstanceFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            // Unlike the library, this lists no hidden-API fields on ART.
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
