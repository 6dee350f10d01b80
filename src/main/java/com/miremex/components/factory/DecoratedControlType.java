package com.miremex.components.factory;

/**
 * Controls that WidgetFactory.createControlDecoration can create.
 */
public enum DecoratedControlType {
    TEXT, COMBO, LABEL, CHECK_BOX, SWITCHER, SPINNER
}
