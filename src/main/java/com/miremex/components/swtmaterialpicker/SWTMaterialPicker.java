/*
 * A modal dialog for picking a material from a grid of tiles, one per MaterialEnum value, on a
 * single tab. The dialog area is built in order: container, tab folder, then a 4-column grid of
 * 50x50 tiles. The tiles' mouse, hover and paint listeners share the selectedItem, hoveredItem and
 * selectedMaterial fields to track and highlight the current tile. OK, which a double click on a
 * tile also triggers, passes the selected material to every registered listener before closing;
 * Cancel and Esc close without notifying. setParentWidget must be called before the dialog area is
 * built for the tiles to carry the combo.
 */
package com.miremex.components.swtmaterialpicker;

import com.miremex.components.swtcolorpicker.SWTColorEvent;
import com.miremex.components.swtcolorpicker.SWTColorPicker;
import com.miremex.components.swtcolorpicker.SWTColorPickerCombo;
import com.miremex.components.swtcolorpicker.SWTColorPickerListener;
import com.miremex.internal.components.resources.ComponentsMessages;
import com.miremex.internal.util.PlatformUtils;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class SWTMaterialPicker extends Dialog
{
	/**
	 * Outer composite of the dialog area; its size hint is fixed to the measured content size once
	 * all tiles exist.
	 */
	private Composite container;
	private List<SWTColorPickerListener> listeners = new ArrayList<SWTColorPickerListener>();
	/**
	 * Tile under the pointer, or null; together with selectedItem it decides which tiles the paint
	 * listeners highlight.
	 */
	private Composite hoveredItem = null;
	private Composite selectedItem = null;
	/**
	 * Material reported on OK. It stays null when there is no initial material and no tile was
	 * pressed.
	 */
	private MaterialEnum selectedMaterial = null;
	private MaterialEnum initialMaterial = null;
	/**
	 * Cleared when the initial material's tile is found, so the preselection happens at most once
	 * per dialog instance.
	 */
	boolean initialSelectionPending;

	private Composite tabFolder;
	private Item tabItem;

	public SWTMaterialPicker(Shell parentShell, MaterialEnum material)
	{
		super(parentShell);

		initialMaterial = material;

		initialSelectionPending = true;
	}


	@Override
	protected Control createDialogArea(Composite parent)
	{
		return createDialogContents(parent);
	}

	private Control createDialogContents(Composite parent)
	{			
		container = new Composite(parent, SWT.NONE);		
		GridLayout containerLayout = new GridLayout(1, false);
		container.setLayout(containerLayout);		

		buildContents(container);

		return container;		
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);		
	
		newShell.setText(ComponentsMessages.textures);
	}	
	
	/**
	 * Appends every listener of the given list. Duplicates are kept, so a listener added twice is
	 * notified twice.
	 */
	public void addSWTColorPickerListeners(List<SWTColorPickerListener> listeners)
	{
		if(!listeners.isEmpty()) {
			for(SWTColorPickerListener listener: listeners){
				this.listeners.add(listener);
			}
		}
	}

	public void addSWTColorPickerListener(SWTColorPickerListener listener)
	{
		this.listeners.add(listener);
	}
	
	public void removeSWTColorPickerListener(SWTColorPickerListener listener)
	{
		// Removes a single occurrence only.
		this.listeners.remove(listener);
	}

	/**
	 * Handed to each tile when the grid is built, and used as the source widget of the OK
	 * notifications.
	 */
	private SWTColorPickerCombo parentWidget;

	private void buildContents(Composite parent)
	{
		// The tabs must exist first, because populateMaterials places the grid in tabFolder and
		// attaches it to tabItem.
		createTabs(parent);
		
		populateMaterials();		
	}

	private void populateMaterials(){

		Composite materialComp = new Composite(tabFolder, SWT.NONE);	 	
		// On macOS the grid takes the tab's selection background. INHERIT_FORCE then passes the
		// grid's background down to the tiles.
		if(tabFolder instanceof CTabFolder)
		{
			materialComp.setBackground( ((CTabFolder)tabFolder).getSelectionBackground());
		}
		materialComp.setBackgroundMode(SWT.INHERIT_FORCE);
		materialComp.setLayout(new GridLayout(4, false));
		materialComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The grid becomes the tab's control; which cast applies depends on the folder type
		// createTabFolder produced.
		if(tabItem instanceof CTabItem){
			((CTabItem)tabItem).setControl(materialComp);
		}
		else if(tabItem instanceof TabItem)
		{
			((TabItem)tabItem).setControl(materialComp);
		}
		
		for (final MaterialEnum material: MaterialEnum.values()){
			final MaterialItemComposite item = new MaterialItemComposite(materialComp, SWT.NONE, material);
			item.setLayoutData(new GridData(50, 50));
			item.setParentWidget(parentWidget);
			// The preselection highlights the initial material and selects it, so OK without a
			// press reports it.
			if (initialMaterial != null)
			{
				if(initialSelectionPending)
				{
					if(material == initialMaterial)
					{
						selectedItem = item;
						selectedMaterial = material;
						initialSelectionPending = false;
					}
				}
			}
			
			item.addMouseListener(new MouseListener() 
			{
				boolean doubleClicked;

				@Override
				public void mouseUp(MouseEvent e) 
				{
					// The flag is set by mouseDoubleClick, which arrives before the second press
					// is released, so that release confirms the pick with OK.
					if(doubleClicked)
						okPressed();
				}

				@Override
				public void mouseDown(MouseEvent e)
				{
					selectedMaterial = item.getMaterial();
					
					// Both the previous and the new tile are redrawn so their paint listeners drop
					// and add the highlight.
					Composite oldSelectedItem = SWTMaterialPicker.this.selectedItem;
					
					selectedItem = item;
					
					if (oldSelectedItem != null)
						oldSelectedItem.redraw();
					
					item.redraw();
				}

				@Override
				public void mouseDoubleClick(MouseEvent e) 
				{ 
					doubleClicked = true;
				}
			});

			item.addMouseTrackListener(new MouseTrackListener() 
			{
				@Override
				public void mouseHover(MouseEvent e) 
				{
				}
	
				@Override
				public void mouseExit(MouseEvent e) 
				{	            	 
					hoveredItem = null;
					
					item.redraw();
				}
	
				@Override
				public void mouseEnter(MouseEvent e) 
				{	            	 
	            	   hoveredItem = item;
	            	   
	            	   item.redraw();
				}
			});
			
			item.addPaintListener(new PaintListener() 
        	{
				@Override
				public void paintControl(PaintEvent e)
				{
					// Hovered or selected tiles get the shared selection color, and null returns
					// every other tile to the default background.
					if (hoveredItem == item || selectedItem == item)
						((Composite)e.widget).setBackground(SWTColorPicker.selectionBackColor);
					else
					  ((Composite)e.widget).setBackground(null);	
				}
       	    });
			
			item.setToolTipText(material.toString());
		}
		// Measured only after all tiles are added, so the fixed size covers the whole grid.
		Point size = computeContentSize(container);
		container.setLayoutData(new GridData(size.x, size.y));
	}

	private void createTabs(Composite parent) 
	{
		tabFolder = SWTMaterialPicker.createTabFolder(parent, true);		

		// The Esc handling is attached to the tab folder only, so it works while that folder has
		// focus.
		tabFolder.addKeyListener(keyListener);
		tabFolder.setLayoutData( new GridData(GridData.FILL_BOTH) );	

		tabFolder.setLayout(new GridLayout(1, false));

		tabItem = createTabItem(tabFolder);

		tabItem.setText(ComponentsMessages.textures);
	}
	
	KeyListener keyListener = new KeyListener()
	{
		public void keyPressed(KeyEvent e) 
		{
			// Esc cancels without notifying any listener.
			if(e.character == SWT.ESC)
			{
				cancelPressed();  	
			}
		}

		public void keyReleased(KeyEvent e) {
			
		}
	};
	
	@Override
	protected void okPressed()
	{
		// Listeners are notified first because super.okPressed closes the dialog, after which the
		// dialog area could no longer supply a display.
		notifyColorListeners();
		super.okPressed();
	}

	private void notifyColorListeners()
	{
		if(!listeners.isEmpty()) 
		{
			for(SWTColorPickerListener listener : listeners)
			{
				Event event = new Event();
				event.widget = parentWidget;
				event.display = getDialogArea().getDisplay();
				event.time = (int)System.currentTimeMillis();
				SWTColorEvent typedEvent = new SWTColorEvent(event);
				// Every listener receives the same material, each in its own event object.
				typedEvent.material = selectedMaterial;
				listener.colorChanged(typedEvent);
			}
		}
	}

	public void setParentWidget(SWTColorPickerCombo parentWidget)
	{
		this.parentWidget = parentWidget;
	}

	public static Composite createTabFolder(Composite parent, boolean close) 
	{
		Composite c = null;

		// macOS uses the custom CTabFolder, all others the native TabFolder
		switch (PlatformUtils.getPlatform())
		{
			case PlatformUtils.MACOSX:
				// The close flag chooses SWT.SINGLE over SWT.TOP for the custom folder; the native
				// folder ignores it.
				c = new CTabFolder(parent, (close ? SWT.SINGLE : SWT.TOP) | SWT.BORDER);
				break;
			
			default:
				c = new TabFolder(parent, SWT.TOP);
				break;
		}

		return c;
	}

	public static Item createTabItem(Composite parent) 
	{
		// The parent must be a folder from createTabFolder on the same platform, since each branch
		// casts it to that type.
		Item item = null;

		switch (PlatformUtils.getPlatform()) 
		{
			case PlatformUtils.MACOSX:
				item = new CTabItem((CTabFolder)parent, SWT.NONE);
				break;
			
			default:
				item = new TabItem((TabFolder)parent, SWT.NONE);
				break;
		}

		return item;
	}

	private static Point computeContentSize(Composite v){		
		int platform = PlatformUtils.getPlatform();
		Point size = v.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Off macOS the size shrinks by 8 each way: 200x150 becomes 192x142.
		return (platform == PlatformUtils.MACOSX) ? size : new Point(size.x - 8, size.y - 8); 
	}
}
