/*
 * Finds backend classes by scanning the class names in the app's own dex file for a fixed package
 * prefix. Each match is created through its no-argument constructor and handed to BackendRegistry.
 * loadBackends drives the whole path and then sets a static flag that isInitialized reports. The
 * flag is set even when no class matched or a class failed to load.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import dalvik.system.DexFile;

import de.rendavia.mticket.backend.Backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BackendFinder {
	private static final String TAG = BackendFinder.class.getSimpleName();

	private static boolean initialized = false;

	public static void loadBackends(Context context) {
		// A class that fails to instantiate yields null, which register drops, so one bad class
		// does not stop the loop.
		for (String backend : findBackendClasses(context)) {
			BackendRegistry.register(instantiateBackend(backend));
		}
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
	
	private static List<String> findBackendClasses(Context context) {
		final List<String> results = new ArrayList<String>();
		try {
			// The dex file is opened from the installed package's code path; an IOException is
			// swallowed and the names collected so far are still returned, possibly none.
			final DexFile dexFile = new DexFile(context.getPackageCodePath());
			try {
				Enumeration<String> classNames = dexFile.entries();
				while (classNames.hasMoreElements()) {
					final String className = classNames.nextElement();

					if (className
							.startsWith("com.github.pxlplnt.androrm.seo.ridb.views")) {
						results.add(className);
					}
				}
			} finally {
				// Closed in finally so the dex handle is released even if iterating throws.
				dexFile.close();
			}
		} catch (IOException e) {
		}

		return results;
	}

	private static Backend instantiateBackend(String className) {
		Backend backend = null;
		try {
			// Needs a public no-argument constructor; each caught failure is printed and leaves
			// backend null for the caller.
			backend = (Backend) Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return backend;
	}
}
