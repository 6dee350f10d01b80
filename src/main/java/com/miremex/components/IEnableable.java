package com.miremex.components;

/**
 * A class implementing this interface is capable of delegating its "enabled"
 * state to someone else.
 */
public interface IEnableable {
  /**
   * Key naming the delegate that receives the enabled state.
   */
  String ENABLEMENT_DELEGATE = "ENABLEMENT_DELEGATE";

  public void setEnabled(boolean enabled);

  public boolean isEnabled();
}
