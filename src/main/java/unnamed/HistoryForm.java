/*
 * Shows the midlet's activity log as one text item per entry and lets the user clear it. The log
 * lives in three parallel vectors on the midlet (times, values, details) that are read at the same
 * index. It is persisted by the midlet's saveLog into the record store named logStoreName.
 * showHistory rebuilds the whole form on each call; clearing empties the vectors, recreates the
 * store, writes the empty log and then redraws.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public final class HistoryForm extends Form implements CommandListener {
    private Command backCommand;
    private Command clearCommand;
    private memup midlet;
    private StringItem entryItem;

    public HistoryForm(memup midlet) {
        super(midlet.textViewLog);
        this.midlet = midlet;
        this.backCommand = new Command(midlet.textBack, Command.BACK, 1);
        this.clearCommand = new Command(midlet.textClear, Command.SCREEN, 2);
        this.addCommand(this.backCommand);
        this.addCommand(this.clearCommand);
        this.setCommandListener(this);
    }

    public final void showHistory() {
        // Removing every item first keeps repeated calls from stacking old entries on top of new
        // ones.
        this.deleteAll();
        // A log length of zero is checked before emptiness, so the zero-length message appears
        // even when entries remain in the vectors.
        if (this.midlet.logLength == 0) 
        {
            this.append(this.midlet.textLogLengthZero);
        }
        else if (this.midlet.logTimes.size() <= 0) 
        {
            this.append(this.midlet.textNoLog);
        }
        else 
        {
            int number = 0;

            // Walks the vectors from the end, so the last-added entry is shown first as log 1;
            // with three entries, index 2 becomes log 1 and index 0 becomes log 3.
            for (int index = this.midlet.logTimes.size() - 1; index >= 0; --index) 
            {
                ++number;
                // Unknown types are shown as stored
                String typeLabel = (String)this.midlet.logDetails.elementAt(index);
                if (typeLabel.equals("type_start")) {
                    typeLabel = this.midlet.textRepairOnStart;
                } else if (typeLabel.equals("type_auto")) {
                    typeLabel = this.midlet.textAutoRepair;
                } else if (typeLabel.equals("type_manual")) {
                    typeLabel = this.midlet.textBoostRam;
                }

                String title = "---" + this.midlet.textLog + " " + number + "---\n";
                String timestamp = (String)this.midlet.logTimes.elementAt(index);
                // A timestamp shaped YYYYMMDDThh:mm is shown as "hh:mm, YYYY/MM/DD"; with no T, or
                // a T at index 0, it is shown as NA. The part before the T needs at least eight
                // characters.
                int separator = timestamp.indexOf("T");
                String when;
                if (separator > 0) {
                    String time = timestamp.substring(separator + 1, timestamp.length());
                    String date = timestamp.substring(0, separator);
                    date = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
                    when = time + ", " + date;
                } else {
                    when = "NA";
                }

                String entry = memup.formatNumber((String)this.midlet.logValues.elementAt(index)) + " B";
                entry = when + ": " + entry + " " + this.midlet.textRecoveredBy + " " + typeLabel + "\n";
                this.entryItem = new StringItem(title, entry, Item.PLAIN);
                this.append(this.entryItem);
            }

        }
    }

    /**
     * Opens the store, creating it if it does not exist; any failure sets error code 0 and returns
     * null.
     */
    private RecordStore openStore(String name) {
        try {
            return RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
        	this.midlet.errorHandler.errorCode = 0;
            return null;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.midlet.registered = false;
            this.midlet.display.setCurrent(this.midlet.mainMenu);
        } else if (command == this.clearCommand) {
            this.midlet.logTimes.removeAllElements();
            this.midlet.logValues.removeAllElements();
            this.midlet.logDetails.removeAllElements();
            try {
                // Deleting and reopening gives an empty store before saveLog writes the now-empty
                // log; if the open returned null, the close below throws, is caught and sets error
                // code 0.
                RecordStore.deleteRecordStore(this.midlet.logStoreName);
            } catch (Exception e) {
                this.midlet.errorHandler.errorCode = 0;
            }
            this.midlet.logStore = this.openStore(this.midlet.logStoreName);
            this.midlet.saveLog();
            try {
                this.midlet.logStore.closeRecordStore();
            } catch (Exception e) {
                this.midlet.errorHandler.errorCode = 0;
            }
            // Redraws from the emptied vectors, so the form shows textNoLog unless the log length
            // setting is zero.
            this.showHistory();
        }

    }
}
