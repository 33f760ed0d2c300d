/*
 * Uses reflection to set each @ViewInject field of an activity to the view that findViewById
 * returns for the annotation's id.
 */
package com.prilavia.baiheyisheng.view.annotation;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * 为带 @ViewInject 的成员找到对应的 View，在 setContentView 之后调用
 */
public class ViewInjectUtils {

	public static void inject(Activity activity) {
		// getDeclaredFields covers only the activity's own class, so annotated fields declared in
		// superclasses are not filled. An id missing from the layout leaves the field null.
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			try {
				// Needed because the annotated fields are private.
				field.setAccessible(true);
				field.set(activity, activity.findViewById(viewInject.value()));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
