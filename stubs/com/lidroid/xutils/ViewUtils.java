// Stand-in for xUtils 2 view injection: fills @ViewInject fields and binds @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Ids missing from root leave the field or method unbound. */
    public static void inject(final Object handler, View root) {
        for (Field f : handler.getClass().getDeclaredFields()) {
            ViewInject vi = f.getAnnotation(ViewInject.class);
            View v = vi == null ? null : root.findViewById(vi.value());
            if (v == null) continue;
            try {
                f.setAccessible(true);
                f.set(handler, v);
            } catch (Exception e) {
                Log.e("ViewUtils", "cannot inject " + f.getName(), e);
            }
        }
        for (final Method m : handler.getClass().getDeclaredMethods()) {
            OnClick oc = m.getAnnotation(OnClick.class);
            if (oc == null) continue;
            m.setAccessible(true);
            for (int id : oc.value()) {
                View v = root.findViewById(id);
                if (v != null) v.setOnClickListener(view -> call(m, handler, view));
            }
        }
    }

    private static void call(Method m, Object handler, View v) {
        try {
            m.invoke(handler, v);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
