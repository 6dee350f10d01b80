package com.miremex.objectmodel.elements;

/**
 * Base of the model's elements.
 */
public abstract class AbstractModelElement {
}
