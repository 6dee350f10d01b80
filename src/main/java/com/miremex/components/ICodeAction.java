/*
 * Callback that receives a model element, a code string and the StyledText showing it.
 */
package com.miremex.components;

import com.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.swt.custom.StyledText;

public interface ICodeAction {
  String CODE_SELECTION = "CODE_SELECTION";

  public void selectionChanged(AbstractModelElement variable, String code,
      StyledText text);
}
