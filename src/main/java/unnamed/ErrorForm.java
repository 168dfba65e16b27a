/*
 * Shows a failure message under the warning image and returns to the main menu on Back. The one
 * form is reused, and each showError call replaces whatever it showed before.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

/**
 * Error screen: the warning image and a message. The screens set errorCode when an operation
 * fails; Back returns to the main menu.
 */
public final class ErrorForm extends Form implements CommandListener {
    public int errorCode;
    private Command backCommand;
    private memup midlet;

    public ErrorForm(memup midlet) {
        super("Error");
        this.midlet = midlet;
        this.backCommand = new Command(midlet.textBack, Command.BACK, 1);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void showError(String message) {
        // Clearing first leaves exactly two items, so the message is always item 1, after the
        // image.
        this.deleteAll();
        this.append(new ImageItem(null, this.midlet.imageWarning, Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER, null));
        this.append(message);
        // The form makes itself current, so a caller only needs to pass the message.
        this.midlet.display.setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.midlet.display.setCurrent(this.midlet.mainMenu);
        }
    }
}
