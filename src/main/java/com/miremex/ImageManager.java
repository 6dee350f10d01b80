package com.miremex;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Finds the images of one bundle. Each lookup returns a new descriptor; callers create and dispose
 * the images.
 */
public class ImageManager {
    /**
     * Each kind of image has its own folder in the bundle.
     */
    public enum ImageType {
        ROOT("/icons/"), TOOLBAR("/icons/toolbar/"), WIZARD("/icons/wizard/");

        private final String folder;

        ImageType(String folder) {
            this.folder = folder;
        }
    }

    private final String bundleSymbolicName;

    public ImageManager(String bundleSymbolicName) {
        this.bundleSymbolicName = bundleSymbolicName;
    }

    public static ImageManager getInstance(Bundle bundle) {
        return new ImageManager(bundle.getSymbolicName());
    }

    /**
     * Null when the bundle holds no such file.
     */
    public ImageDescriptor findImage(String pathInBundle) {
        Bundle bundle = Platform.getBundle(bundleSymbolicName);
        URL url = bundle == null ? null : FileLocator.find(bundle, new Path(pathInBundle), null);
        return url == null ? null : ImageDescriptor.createFromURL(url);
    }

    public ImageDescriptor findImage(String name, ImageType type) {
        return findImage(type.folder + name + ".png");
    }
}
