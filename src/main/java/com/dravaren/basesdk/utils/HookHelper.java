/*
 * Wraps one class, chosen by Class object or by name, builds a single instance of it through
 * reflection, and then looks up and calls public methods on that instance. A customConstruct call
 * must succeed before getMethod or invoke, which otherwise throw a RuntimeException. Reflection
 * failures are printed and reported as false or null rather than thrown.
 */
package com.dravaren.basesdk.utils;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Hook工具类
 * 通过反射构造对象并调用其方法
 */
public class HookHelper {
    Class clazz;
    Object object;

    public HookHelper(Class<?> cls) {
        clazz = cls;
    }

    /**
     * If the class cannot be found, clazz stays null and a later customConstruct fails and returns
     * false.
     */
    public HookHelper(String className) {
        try {
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean customConstruct(Context context) {
        try {
            Constructor constructor = clazz.getDeclaredConstructor(new Class[]{Context.class});
            object = constructor.newInstance(new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean customConstruct(Object... obj) {
        try {
            if (obj == null || obj.length == 0) {
                object = clazz.newInstance();
            } else if (obj.length > 0) {
                // Parameter types come from the arguments' runtime classes, so the constructor
                // must declare exactly those types: an Integer argument does not match an int
                // parameter, and a null argument makes the call return false.
                Class[] para = new Class[obj.length];
                for (int i = 0, len = para.length; i < len; i++) {
                    para[i] = obj[i].getClass();
                }
                Constructor constructor = clazz.getDeclaredConstructor(para);
                object = constructor.newInstance(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (object != null) {
            return true;
        } else
            return false;
    }

    public Method getMethod(String methodName, Class<?>... parameterTypes) {
        if (object == null) {
            throw new RuntimeException("object init failed");
        }
        if (clazz != null) {
            try {
                if (parameterTypes.length > 0)
                    return clazz.getMethod(methodName, parameterTypes);
                else
                    return clazz.getMethod(methodName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public Object invoke(Method method, Object... arg) {
        if (object == null) {
            throw new RuntimeException("object init failed");
        }
        if (clazz != null) {
            try {
                // Exceptions thrown by the target method are swallowed too, so a null result can
                // also mean a failed call.
                if (arg.length > 0)
                    return method.invoke(object, arg);
                else
                    return method.invoke(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object getObject() {
        return object;
    }
}
