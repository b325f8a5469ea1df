/*
 * Loads service-provider plug-ins through ServiceLoader and caches them by interface type, so
 * every caller asking for the same type gets the same instances. getPlugin is a shortcut to the
 * first one found.
 */
package com.telvelix.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/** Finds the plug-ins registered under META-INF/services; each is made once. */
public class ExtensionManager {
	private static final Map<Class<?>, List<?>> plugins = new HashMap<>();

	@SuppressWarnings("unchecked")
	public static synchronized <T> List<T> getPlugins(Class<T> type) {
		// computeIfAbsent stores nothing when loading throws, so the next call tries again; an
		// empty result is cached like any other.
		return (List<T>) plugins.computeIfAbsent(type, t -> {
			List<T> list = new ArrayList<>();
			ServiceLoader.load(type, ExtensionManager.class.getClassLoader()).forEach(list::add);
			return list;
		});
	}

	/** The first plug-in of the type, or null when there is none. */
	public static <T> T getPlugin(Class<T> type) {
		List<T> list = getPlugins(type);
		return list.isEmpty() ? null : list.get(0);
	}
}
