package com.miremex.components;

/**
 * Use this interface for controls that have custom mouse wheel behavior
 */
public interface ICustomMouseWheelBehaviourControl {
}
