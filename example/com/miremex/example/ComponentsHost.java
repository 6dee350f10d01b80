package com.miremex.example;

import com.miremex.components.ALComponentsPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Hosts the plug-in as Eclipse does: an embedded Equinox framework with the Eclipse runtime
 * bundles, in which the framework installs and starts com.miremex.components and its activator.
 * Boot delegation keeps one class space, so the classes of the running program are the bundles'.
 */
public final class ComponentsHost {
	private static final Class<?>[] RUNTIME = { Platform.class, Assert.class, Job.class, IExtensionRegistry.class,
			InstanceScope.class, IContentTypeManager.class, IApplication.class, org.osgi.service.prefs.Preferences.class };
	private static Framework framework;

	private ComponentsHost() {
	}

	/**
	 * Starts the framework unless it runs; its storage and instance area are under target/host.
	 */
	public static synchronized void start() throws Exception {
		if (framework != null) {
			return;
		}
		File area = new File("target/host").getAbsoluteFile();
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("osgi.parentClassloader", "fwk");
		config.put("org.osgi.framework.storage", new File(area, "storage").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("osgi.instance.area", new File(area, "instance").toURI().toString());
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<>();
		for (Class<?> type : RUNTIME) {
			bundles.add(install(context, type));
		}
		for (Bundle bundle : bundles) {
			bundle.start();
		}
		install(context, ALComponentsPlugin.class).start();
	}

	private static Bundle install(BundleContext context, Class<?> type) throws Exception {
		String location = "reference:" + type.getProtectionDomain().getCodeSource().getLocation();
		Bundle bundle = context.getBundle(location);
		return bundle != null ? bundle : context.installBundle(location);
	}

	/**
	 * Saves the instance preferences, as an Eclipse application does when it exits, then stops the
	 * framework and the plug-in.
	 */
	public static synchronized void stop() throws Exception {
		if (framework != null) {
			Platform.getPreferencesService().getRootNode().node(InstanceScope.SCOPE).flush();
			framework.stop();
			framework.waitForStop(10000);
			framework = null;
		}
	}
}
