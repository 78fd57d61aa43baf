/*
 * Holds a labelled portrait for the level text panel: load fetches the image and an optional
 * overlay through ResManager, then works out the wrap width and line count for the label.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ObjectInfo
{
    public String label;
    public String imageName;
    public String overlayName;
    public Image image;
    public Image overlayImage;
    public int originX;
    public int originY;
    public int rightX;
    public int textLines;
    public int alignment;
    public boolean active;

    /**
     * Returns every field to an empty state with label "n/a"; both constructors run it first.
     */
    public final void reset()
    {
        this.image = null;
        this.overlayImage = null;
        this.overlayName = null;
        this.imageName = null;
        this.active = false;
        this.originX = 0;
        this.originY = 0;
        this.alignment = 0;
        this.rightX = 0;
        this.label = "n/a";
        this.textLines = 0;
    }
    
    public ObjectInfo()
    {
        this.reset();
    }
    
    public ObjectInfo(String text, int x, int y, int alignment, String imageName, String overlayName)
    {
        this.reset();
        this.load(text, x, y, alignment, imageName, overlayName);
    }
    
    public final void load(String text, int x, int y, int alignment, String imageName, String overlayName)
    {
        this.originX = x;
        this.originY = y;
        this.label = text;
        this.imageName = imageName;
        this.image = ResManager.getImage(this.imageName);
        this.alignment = alignment;

        // A null overlay keeps whatever overlay was set before.
        if(overlayName != null)
        {
            this.overlayName = overlayName;
            this.overlayImage = ResManager.getImage(this.overlayName);
        }

        // Text width is the screen minus the portrait and two spaces, so the portrait must have
        // loaded; textLines is counted at that width for paging.
        this.rightX = GameCanvas.screenWidth - this.image.getWidth() - TextRenderer.spaceWidth * 2;
        this.textLines = TextRenderer.countLines(text, this.rightX);
    }
}
