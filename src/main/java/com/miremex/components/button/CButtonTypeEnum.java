/*
 * Lists the icon sets a CButton can show, each constant giving a base image name; CButton also
 * loads that name with an Over suffix for hover.
 */
package com.miremex.components.button;

public enum CButtonTypeEnum {
  add {
    public String getImageName() {
      return "AddItem";
    }
  },

  add2 {
    public String getImageName() {
      return "AddItem2";
    }
  },

  remove {
    public String getImageName() {
      return "RemoveItem2";
    }
  },

  left {
    public String getImageName() {
      return "Left";
    }
  },

  right {
    public String getImageName() {
      return "Right";
    }
  },

  up {
    public String getImageName() {
      return "UpItem2";
    }
  },

  down {
    public String getImageName() {
      return "DownItem2";
    }
  },

  sort {
    public String getImageName() {
      return "Sort";
    }
  },

  paste {
    public String getImageName() {
      return "Paste";
    }
  };

  /**
   * Each constant returns the base name of a toolbar icon, without the Over suffix.
   */
  public abstract String getImageName();
}
