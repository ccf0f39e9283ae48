package fr.belsarel.wpnrcp.element;

/**
 * Width, height and name centring are fixed at construction; there are no setters.
 */
public class WidgetParameters {

	// the width and height of the node 
	private int width,height;
	
	// is the name centered in the shape
	private boolean centerName;

	public boolean isCenterName() {
		return centerName;
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public WidgetParameters(int width, int height,boolean centerName) {
		super();
		this.width = width;
		this.height = height;
		this.centerName = centerName;
	}
	
	
	
	
	
}
