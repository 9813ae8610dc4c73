package com.evsazo.android;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads "javax." classes in its sandbox, so the program's own
 * javax.microedition classes (lcdui, midlet, io) would run outside it on the plain Android jar and
 * fail at their first Android call. This runner lets the sandbox load them like the rest of the
 * program. Use it for every test that reaches those classes.
 */
public class J2meTestRunner extends RobolectricTestRunner {

	public J2meTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new J2meConfiguration(super.createClassLoaderConfig(method));
	}

	static class J2meConfiguration extends InstrumentationConfiguration {

		J2meConfiguration(InstrumentationConfiguration base) {
			super(new HashMap<String, String>(), new HashSet<org.robolectric.internal.bytecode.MethodRef>(),
					new ArrayList<String>(), new HashSet<String>(), new HashSet<String>(), new HashSet<String>(),
					new HashSet<String>(), new HashSet<String>(), null);
			// Same settings as the configuration Robolectric built.
			try {
				for (Field field : InstrumentationConfiguration.class.getDeclaredFields()) {
					if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
						field.setAccessible(true);
						field.set(this, field.get(base));
					}
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean shouldAcquire(String name) {
			return isProgramClass(name) || super.shouldAcquire(name);
		}

		private static boolean isProgramClass(String name) {
			return name.startsWith("javax.microedition.lcdui.") || name.startsWith("javax.microedition.midlet.")
					|| name.startsWith("javax.microedition.io.");
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof J2meConfiguration && super.equals(other);
		}

		@Override
		public int hashCode() {
			return super.hashCode() + 1;
		}
	}
}
