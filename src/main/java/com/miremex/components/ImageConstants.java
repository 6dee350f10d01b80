/*
 * Loads shared SWT images once, during static initialization, from this plug-in's bundle through
 * an ImageManager. Named toolbar and root images are looked up by name and rebuilt as new Image
 * objects on the current display, while the rest go through createImage, which resolves files
 * under /icons/. Loading the class therefore needs an active plug-in and a UI thread.
 */
package com.miremex.components;

import com.miremex.ImageManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageConstants {
  /**
   * Declared first because every image field below uses it during static initialization, which
   * runs in declaration order; getDefault() must already return the active plug-in here.
   */
  protected static final ImageManager im = new ImageManager(
      ALComponentsPlugin.getDefault().getBundle().getSymbolicName());

  /**
   * Display.getCurrent() is non-null only on a UI thread, so this class must first be touched from
   * one; the Image is rebuilt from the descriptor's image data.
   */
  public static final Image ERROR_DECORATOR = new Image(Display.getCurrent(),
      im.findImage("etool16/error_cue", ImageManager.ImageType.ROOT)
          .getImageData());
  public static final Image TOOLTIP_DECORATOR = new Image(Display.getCurrent(),
      im.findImage("etool16/tooltip_cue", ImageManager.ImageType.ROOT)
          .getImageData());

  /**
   * Toolbar images come in pairs, a plain name and the same name with Over, both found under
   * ImageType.TOOLBAR.
   */
  public static final Image REMOVE = new Image(Display.getCurrent(),
      im.findImage("RemoveItem2", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image REMOVE_OVER = new Image(
      Display.getCurrent(),
      im.findImage("RemoveItem2Over", ImageManager.ImageType.TOOLBAR)
          .getImageData());

  public static final Image PASTE = new Image(Display.getCurrent(),
      im.findImage("Paste", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image PASTE_OVER = new Image(Display.getCurrent(),
      im.findImage("PasteOver", ImageManager.ImageType.TOOLBAR).getImageData());

  public static final Image UP = new Image(Display.getCurrent(),
      im.findImage("UpItem2", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image UP_OVER = new Image(Display.getCurrent(),
      im.findImage("UpItem2Over", ImageManager.ImageType.TOOLBAR)
          .getImageData());

  public static final Image DOWN = new Image(Display.getCurrent(), im
      .findImage("DownItem2", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image DOWN_OVER = new Image(
      Display.getCurrent(),
      im.findImage("DownItem2Over", ImageManager.ImageType.TOOLBAR)
          .getImageData());

  public static final Image LEFT = new Image(Display.getCurrent(),
      im.findImage("LeftItem2", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image LEFT_OVER = new Image(Display.getCurrent(),
      im.findImage("LeftItem2Over", ImageManager.ImageType.TOOLBAR)
          .getImageData());

  public static final Image RIGHT = new Image(Display.getCurrent(),
      im.findImage("RightItem2", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image RIGHT_OVER = new Image(Display.getCurrent(),
      im.findImage("RightItem2Over", ImageManager.ImageType.TOOLBAR)
          .getImageData());

  public static final Image ADD = new Image(Display.getCurrent(),
      im.findImage("AddItem2", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image ADD_OVER = new Image(Display.getCurrent(),
      im.findImage("AddItem2Over", ImageManager.ImageType.TOOLBAR)
          .getImageData());

  public static final Image COPY = new Image(Display.getCurrent(), im
      .findImage("Copy", ImageManager.ImageType.TOOLBAR).getImageData());
  public static final Image SORT = new Image(Display.getCurrent(), im
      .findImage("Sort", ImageManager.ImageType.TOOLBAR).getImageData());

  /**
   * These take a path relative to /icons/, including the file extension.
   */
  public static final Image DATABASE = createImage("Database.png");
  public static final Image OPTIONS = createImage("etool16/Options.png");

  public static final Image BLANK = createImage("blank.png");

  /**
   * Each call creates a new Image, which the caller owns and must dispose.
   */
  public static Image createImage(String file) {
    return createImageDescriptor(file).createImage();
  }

  /**
   * Prefixes the icons folder, e.g. "Database.png" becomes "/icons/Database.png".
   */
  public static ImageDescriptor createImageDescriptor(String file) {
    return im.findImage("/icons/" + file);
  }
}
