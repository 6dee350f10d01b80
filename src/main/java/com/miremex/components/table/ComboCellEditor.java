/*
 * Cell editor that edits one column of one row object through a TableCombo built by a
 * ComboDecorator. The column descriptor supplies the text converter, the values offered for that
 * row and those marked not preferred, so each editor is bound to the row it was made for.
 * Selecting an item, Return, Tab, F2 or losing focus commits through commitAndDeactivate, while
 * Escape cancels. Return also opens the editor of the neighbouring row in the same column. On
 * activation the drop-down list may open, depending on the activation style flags.
 */
package com.miremex.components.table;

import com.miremex.components.ComponentUtils;
import com.miremex.components.combo.ComboDecorator;
import com.miremex.components.combo.TableCombo;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboCellEditor<T, V> extends CellEditor {
	private ComboDecorator<V> decorator; 
	private TableCombo combo;
	private ControlDecoration decoration;
	private ViewerCell activeCell;
	private TableViewer tableViewer;
	private T rowObject;
	private TableColumnDescriptor<T, V> columnDescriptor;

    public ComboCellEditor(TableViewer tableViewer, TableColumnDescriptor<T, V> columnDescriptor, T rowObject) {
    	super();
    	this.tableViewer = tableViewer;
    	this.columnDescriptor = columnDescriptor;
    	this.rowObject = rowObject;
    	// Not-preferred values are computed once here from the row; a descriptor without that
    	// getter passes null.
    	decorator = ComboDecorator.<V>create()
       			.setTextProvider(columnDescriptor.getValueToStringConverter())
       			.setNotPreferredValues(columnDescriptor.getNotPreferredValuesGetter() == null ? null
       					: columnDescriptor.getNotPreferredValuesGetter().apply(rowObject))
       			.setTooltipForNotPrefferredValues(columnDescriptor.getTooltipForNotPrefferredValues());
    	// Calls this class's own setActivationStyle; it runs after the field initializer of
    	// activationStyle, so the four flags (1|2|4|8 = 15) stay set.
    	setActivationStyle(DROP_DOWN_ON_MOUSE_ACTIVATION |
    					   DROP_DOWN_ON_KEY_ACTIVATION |
    					   DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION |
    					   DROP_DOWN_ON_TRAVERSE_ACTIVATION);
		addListener(new ICellEditorListener() {
			public void cancelEditor() {
				ComponentUtils.decorateError(decoration, false, getErrorMessage());
			}

			public void applyEditorValue() {
				ComponentUtils.decorateError(decoration, false, getErrorMessage());
			}

			@Override
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				ComponentUtils.decorateError(decoration, !newValidState, getErrorMessage());
			}
		});
		// The no-argument super constructor creates no control, so create is called last, once the
		// decorator and descriptor fields exist for createControl.
		create(tableViewer.getTable());
    }

	protected Control createControl(Composite parent) {
		combo = (TableCombo) decorator.build(parent);
		// The offered values come from the descriptor's getter applied to this editor's row.
		decorator.setInput(columnDescriptor.getComboValuesGetter().apply(rowObject));
		this.setValueValid(true);
	    
	    combo.addKeyListener(new KeyAdapter() {
	        @Override
	        public void keyPressed(KeyEvent e) {
	                keyReleaseOccured(e);
	        }
	    });
	    
	    combo.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Cancelling these traversals keeps Escape and Return from moving focus, so they
				// reach the key listeners as key presses.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
	    combo.addFocusListener(new FocusAdapter() {
	        @Override
	        public void focusLost(FocusEvent e) {
	            // Notify the focusLost method that the editor lost focus
                ComboCellEditor.this.focusLost();
	        }
	    });
	    
	    // Registered after the first key listener, so on Return the value is committed and this
	    // editor deactivated before the neighbour's editor is opened.
	    combo.addKeyListener(new KeyAdapter() {
	    	@Override
	    	public void keyPressed(KeyEvent e) {
	    		if (e.keyCode == SWT.CR) {
	    			moveToNeighbor(activeCell.getColumnIndex(), activeCell.getViewerRow(), e);
	    		}
	    	}
	    	
	    	protected void moveToNeighbor(int columnIndex, ViewerRow row, KeyEvent e) {
				ViewerCell cell = null;
				
				if ((e.stateMask & SWT.SHIFT) == SWT.SHIFT) {
					cell = findNeighborCell(row, tableViewer, columnIndex, true);
				} else {
					cell = findNeighborCell(row, tableViewer, columnIndex, false);
				}
				
				// Nothing happens at the first or last row, where no neighbour exists.
				if (cell != null) {
					tableViewer.editElement(cell.getElement(), cell.getColumnIndex());
				} 
			}
			
			private ViewerCell findNeighborCell(ViewerRow row, ColumnViewer viewer, int columnIndex, boolean above) {
				ViewerRow neighbor = null;
				ViewerCell cell = null;
				
				if (above) {
					neighbor = row.getNeighbor(ViewerRow.ABOVE, false);
				} else {
					neighbor = row.getNeighbor(ViewerRow.BELOW, false);
				}
				
				if (neighbor != null) {
					cell = neighbor.getCell(columnIndex);					
				}
				
				return cell;
			}
	    });
	    
	    // Every selection event the combo raises commits at once; no key-state check is made here.
	    combo.addListener(SWT.Selection, e -> commitAndDeactivate());
	    
	    decoration = new ControlDecoration(combo, SWT.BOTTOM | SWT.LEFT);
		return combo;
	}

	protected void doSetValue(Object value) {
		// Values set before the control is built are ignored; the cast to V is unchecked.
		if (decorator.isBuilded()) {
			decorator.setSelection((V) value);
			ComponentUtils.decorateError(decoration, !isValueValid(), getErrorMessage());
		}
	}

	protected V doGetValue() {
		// Returns null until the control is built.
		return decorator.isBuilded() ? decorator.getSelection() : null;
	}

	/**
	 * Processes a key release event that occurred in this cell editor:
	 * Escape cancels editing, Return, Tab and F2 apply the value.
	 *
	 * @param keyEvent the key event
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		if (keyEvent.keyCode == SWT.ESC) { // Escape key
			// Do not recompute the value
				fireCancelEditor();
		} else if (keyEvent.keyCode == SWT.CR ||
				   keyEvent.keyCode == SWT.TAB ||
				   keyEvent.keyCode == SWT.F2) { // Return, Tab or F2
				commitAndDeactivate();
		}
	}

	private void commitAndDeactivate() {
		// Marking dirty and validating before firing apply lets listeners see the current valid
		// state; isCorrect runs the validator on the selected value and sets the error message.
		markDirty();
		setValueValid(isCorrect(doGetValue()));
		fireApplyEditorValue();
		deactivate();
	}

	protected void doSetFocus() {
		combo.setFocus();
	}

	protected void focusLost() {
		// deactivate hides the control, so after a commit isActivated is false and a later focus
		// loss does not apply the value twice.
		if (isActivated()) {
			commitAndDeactivate();
		}
	}
	
	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent) {
		super.activate(activationEvent);
		activeCell = (ViewerCell)activationEvent.getSource();
		// A style of 0 never opens the list. Each event type is checked against one flag; with all
		// flags set (15) any listed type sets drop, while a type not listed leaves it 0.
		if (activationStyle != 0) {
		int drop = 0;
		// mouse activation
		if (activationEvent.eventType == 2 || 
				activationEvent.eventType == 3) {
            if ((activationStyle & DROP_DOWN_ON_MOUSE_ACTIVATION) != 0) {
                drop = 1;
            }
        } else {
        	if (activationEvent.eventType == 5) {
        		if ((activationStyle & DROP_DOWN_ON_TRAVERSE_ACTIVATION) != 0) {
        			drop = 1;
        		}
        	} else if (activationEvent.eventType == 1) {
        		if ((activationStyle & DROP_DOWN_ON_KEY_ACTIVATION) != 0) {
        			drop = 1;
    			}
        	} else if (activationEvent.eventType == 4) {
        	    if ((activationStyle & DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION) != 0) {
        	        drop = 1;
                }
        	}
        }
		if ((drop != 0)) {
		    // Opening the list is deferred to a later pass of the UI thread, after this activation
		    // has returned.
		    getControl().getDisplay().asyncExec(new Runnable() {
		    
				@Override
				public void run() {
					((TableCombo)getControl()).setTableVisible(true);					
				}
		    });
        }
		}
	}

	public void setActivationStyle(int activationStyle) {
 		this.activationStyle = activationStyle;
 	}

	/**
	 * Bit flags, combined with OR and passed to setActivationStyle.
	 */
	public final static int DROP_DOWN_ON_MOUSE_ACTIVATION = 1;
 	public final static int DROP_DOWN_ON_KEY_ACTIVATION = 1 << 1;
 	public final static int DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION = 1 << 2;
 	public final static int DROP_DOWN_ON_TRAVERSE_ACTIVATION = 1 << 3;
 	private int activationStyle = 0;
	
}
