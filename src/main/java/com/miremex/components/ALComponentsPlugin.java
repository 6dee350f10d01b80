/*
 * Plug-in activator that keeps the framework-created instance in a static field; getDefault
 * returns it until stop clears it.
 */
package com.miremex.components;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ALComponentsPlugin extends Plugin {
  private static ALComponentsPlugin plugin;
  public static final String PLUGIN_ID = "com.miremex.components";

  public ALComponentsPlugin() {
    plugin = this;
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // After this, getDefault returns null.
    plugin = null;
    super.stop(context);
  }

  public static ALComponentsPlugin getDefault() {
    return plugin;
  }
}
