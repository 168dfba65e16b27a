/*
 * Builds a fixed about screen from an image, several text lines and two hyperlink-style items,
 * then routes its four commands. Back returns to the midlet's main menu, and each of the other
 * three passes a fixed web address to the platform through platformRequest. A link that cannot be
 * opened is reported through the midlet's shared error handler with error code 1.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener
{
  /**
   * commandAction tells commands apart by reference, so each field must keep the exact instance
   * that was passed to addCommand.
   */
  private Command backCommand;
  private Command updateCommand;
  private memup midlet;
  private Command vendorCommand;
  private StringItem infoItem;
  private Command freeResourcesCommand;

  public AboutForm(memup midlet)
  {
    // The title and command labels are read from the midlet's localized text once, here, so a
    // later language change does not relabel this form.
    super(midlet.textAbout);
    this.midlet = midlet;
    this.backCommand = new Command(this.midlet.textBack, Command.BACK, 1);
    this.updateCommand = new Command("Cek update", Command.SCREEN, 2);
    this.vendorCommand = new Command(this.midlet.textVisit, Command.SCREEN, 3);
    this.freeResourcesCommand = new Command("Free Resources", Command.SCREEN, 4);
    try
    {
      // The image is stored on the midlet, not on this form; if loading fails, the ImageItem below
      // gets whatever imageWarning already held, which may be null.
      midlet.imageWarning = Image.createImage("/ball60.png");
    }
    catch (Exception e)
    {
      System.out.println("Ouch.., ErrorForm Create Image Error...");
    }
    append(new ImageItem(null, midlet.imageWarning, Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER, null));
    append(" \n");
    append("MemoryUp Professional Sample Mods - Mobile RAM Booster\n");
    append("Ver 3.5 \n");
    append("All Rights Reserved in the Name of Allah");
    append("Example Studio Inc - Sample Mods Inc\n");
    // The field is reused for the next item, and both items stay on the form.
    this.infoItem = new StringItem("Modifier:", "http://www.modder.example", Item.HYPERLINK);
    append(this.infoItem);
    this.infoItem = new StringItem("Vendor:", "http://www.vendor.example", Item.HYPERLINK);
    append(this.infoItem);
    addCommand(this.backCommand);
    addCommand(this.updateCommand);
    addCommand(this.vendorCommand);
    addCommand(this.freeResourcesCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command cmd, Displayable displayable)
  {
    if (cmd == this.backCommand)
    {
      // Back clears the midlet's registered flag before showing the main menu, the same two steps
      // HistoryForm and SettingsForm take.
      this.midlet.registered = false;
      this.midlet.display.setCurrent(this.midlet.mainMenu);
    }
    else
      if (cmd == this.vendorCommand)
      {
    	  try
    	  {
    		  // Only a ConnectionNotFoundException counts as a failure here; it sets error code 1
    		  // and then calls showError, the same pair the other two link commands use.
    		  this.midlet.platformRequest("http://www.vendor.example");
    	  }
    	  catch (ConnectionNotFoundException e)
    	  {
    		  midlet.errorHandler.errorCode = 1;
    		  midlet.errorHandler.showError(midlet.textLinkError);
    	  }
      }else if (cmd == this.updateCommand)
    	  {
    	  	try
    	  	{
    		  this.midlet.platformRequest("http://harunyahya.com/indo/site/kehidupan/materi.html");
    	  	}
    	  	catch (ConnectionNotFoundException e)
    	  	{
    		  
    		  midlet.errorHandler.errorCode = 1;
    		  midlet.errorHandler.showError(midlet.textLinkError);
    	  	}
      }else if (cmd == this.freeResourcesCommand)
      {
    	  try
    	  {
              this.midlet.platformRequest("http://blog.vendor.example");
          }
          catch (ConnectionNotFoundException e)
          {
        	  midlet.errorHandler.errorCode = 1;
        	  midlet.errorHandler.showError(midlet.textLinkError);
          }
      }
  }
}
