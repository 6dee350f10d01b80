/*
 * Callback fired when a CButton or WizardButton is clicked.
 */
package com.miremex.components.button;

public interface ICButtonSelectionListener {

  void cButtonSelected();
}
