/*
 * Sets annotated fields by reflection: inject fills @InjectView fields with views found under a
 * root, save and onRestore move @InjectData fields into and out of a Bundle keyed by field name.
 * All of them use the list from fields, which has made each field accessible, so private fields
 * work. Two annotated fields of the same name in a class and its superclass share one Bundle key.
 */
package com.zennomex.fashion.inject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills @InjectView fields from the view tree and keeps @InjectData fields in a Bundle under their
 * field names. Fields of every class from the object's own class up to the framework classes are
 * visited.
 */
public class Injector {

	private Injector() {
	}

	public static void injectActivity(Activity activity) {
		// The decor view is the window's top view, so every id of the layout is found; the content
		// view has to be set first.
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void injectFragment(Fragment fragment, View root) {
		inject(fragment, root);
	}

	public static void injectObject(Object object, View root) {
		inject(object, root);
	}

	private static void inject(Object object, View root) {
		for (Field field : fields(object)) {
			InjectView iv = field.getAnnotation(InjectView.class);
			if (iv == null) {
				continue;
			}
			try {
				// An id not in the tree gives null, which still overwrites the field; a view of
				// the wrong type throws and is only printed.
				field.set(object, root.findViewById(iv.value()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存@InjectData: int, boolean, String, Parcelable (Uri, model...), ArrayList of String or
	 * Parcelable.
	 */
	@SuppressWarnings("unchecked")
	public static void save(Object object, Bundle outState) {
		for (Field field : fields(object)) {
			if (field.getAnnotation(InjectData.class) == null) {
				continue;
			}
			try {
				String key = field.getName();
				Class<?> type = field.getType();
				Object value = field.get(object);
				if (type == int.class) {
					outState.putInt(key, field.getInt(object));
				} else if (type == boolean.class) {
					outState.putBoolean(key, field.getBoolean(object));
				} else if (type == String.class) {
					outState.putString(key, (String) value);
				} else if (List.class.isAssignableFrom(type)) {
					if (isStringList(field)) {
						outState.putStringArrayList(key, (ArrayList<String>) value);
					} else {
						outState.putParcelableArrayList(key, (ArrayList<Parcelable>) value);
					}
				} else if (value == null || value instanceof Parcelable) {
					outState.putParcelable(key, (Parcelable) value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 恢复@InjectData; fields whose key is not in the bundle keep their value.
	 */
	@SuppressWarnings("deprecation")
	public static void onRestore(Object object, Bundle savedInstanceState) {
		// Lets the Bundle unparcel the app's own Parcelable classes when get is called.
		savedInstanceState.setClassLoader(object.getClass().getClassLoader());
		for (Field field : fields(object)) {
			if (field.getAnnotation(InjectData.class) == null
					|| !savedInstanceState.containsKey(field.getName())) {
				continue;
			}
			try {
				// A stored value of the wrong type makes set throw; the exception is printed and
				// the field keeps its value.
				field.set(object, savedInstanceState.get(field.getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isStringList(Field field) {
		Type type = field.getGenericType();
		// A raw List has no type argument, so it is saved as a Parcelable list.
		return type instanceof ParameterizedType
				&& ((ParameterizedType) type).getActualTypeArguments()[0] == String.class;
	}

	private static List<Field> fields(Object object) {
		List<Field> list = new ArrayList<Field>();
		// Walks from the runtime class upward and stops at Object or at the first class whose name
		// starts with android., which includes the support Fragment.
		for (Class<?> c = object.getClass(); c != null && c != Object.class
				&& !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(InjectView.class) || field.isAnnotationPresent(InjectData.class)) {
					field.setAccessible(true);
					list.add(field);
				}
			}
		}
		return list;
	}
}
