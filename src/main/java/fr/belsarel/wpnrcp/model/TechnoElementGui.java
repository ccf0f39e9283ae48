/*
 * Describes how one element type looks in the Eclipse user interface: display name, owning plugin,
 * icon file names, tooltip, help text, widget parameters and an index. The icon is not loaded when
 * the object is built. loadImages must be called with a plugin bundle first, and until then
 * getImageDescriptor returns null. loadImage looks for the file under the plugin's "icons/"
 * folder. If it cannot find it, it prints the name to standard error and uses the workbench's
 * shared error icon, which requires a running workbench.
 */
package fr.belsarel.wpnrcp.model;

import fr.belsarel.wpnrcp.element.ElementType;
import fr.belsarel.wpnrcp.element.WidgetParameters;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

public class TechnoElementGui {
	
	private String name;
	private String imageName;
	/**
	 * Keeps every name from the constructor array, while imageName holds only the first one, which
	 * is the only one loaded.
	 */
	private ArrayList<String> imageNames;
	private String pluginName;
	private ImageDescriptor imageDescriptor;
	private ElementType type;
	private String tip;
	private int index=0;
	private WidgetParameters widgetParameters;
	
		
	
	
	private String help;
	public String getHelp() {
		return help;
	}
	
	public String getTip() {
		return tip;
	}
	
	
	public String getName() {
		return name;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public String getPluginName() {
		return pluginName;
	}


	public TechnoElementGui(String name, String pluginName,ElementType type,String[] imageNameArray,String tip,
			WidgetParameters widgetParameters,String help) {

		this.name = name;
		this.pluginName = pluginName;
		this.type=type;
		this.help=help;
		imageNames=new ArrayList<String>();
		
		// A null or empty array leaves imageName null and imageNames empty.
		if (imageNameArray!=null && imageNameArray.length>0){
			imageName = imageNameArray[0];
			for (String img:imageNameArray){
				imageNames.add(img);
			}
		}
		this.tip=tip;
		this.widgetParameters=widgetParameters;
	}

	public ElementType getType() {
		return type;
	}

	static public ImageDescriptor loadImage(String imageName,String pluginName) {
		ImageDescriptor imgDescr = AbstractUIPlugin
				.imageDescriptorFromPlugin(pluginName, "icons/"+imageName);
		if (imgDescr != null)
			return imgDescr;
		else {
			System.err.println("!!!!!"+imageName);
			return PlatformUI.getWorkbench().getSharedImages()
					.getImageDescriptor(org.eclipse.ui.ISharedImages.IMG_OBJS_ERROR_TSK);
		}
	}
	public void loadImages(Bundle pluginBundle){
		
		// The bundle's symbolic name is used here, not the stored pluginName field.
		String pluginName=pluginBundle.getSymbolicName();
		imageDescriptor=loadImage(imageName,pluginName);
	}
	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}
	public WidgetParameters getWidgetParameters() {
		return widgetParameters;
	}
	public int getIndex()
	{
		return index;
	}
	public void setIndex(int index)
	{
		this.index=index;
	}
	
	
}
