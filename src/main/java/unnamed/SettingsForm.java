package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

/**
 * Settings screen. Options are split into a main section (language through the second toggle) and
 * an advanced section (third through eighth toggle). Each group appended to the form has its form
 * index kept in an *ItemIndex field so it can be deleted later.
 */
public final class SettingsForm extends Form implements CommandListener, ItemStateListener {
    private Command saveCommand;
    private Command backCommand;
    private Command defaultCommand;
    private memup midlet;
    private ChoiceGroup customToggle;
    private ChoiceGroup languageGroup;
    private ChoiceGroup startGroup;
    private ChoiceGroup intervalGroup;
    private ChoiceGroup levelGroup;
    private ChoiceGroup thresholdGroup;
    private ChoiceGroup secondThresholdGroup;
    private ChoiceGroup firstToggleGroup;
    private ChoiceGroup secondToggleGroup;
    private ChoiceGroup advancedGroup;
    private ChoiceGroup thirdToggleGroup;
    private ChoiceGroup fourthToggleGroup;
    private ChoiceGroup fifthToggleGroup;
    private ChoiceGroup sixthToggleGroup;
    private ChoiceGroup seventhToggleGroup;
    private ChoiceGroup eighthToggleGroup;
    private int languageItemIndex;
    private int startItemIndex;
    private int intervalItemIndex;
    private int levelItemIndex;
    private int thresholdItemIndex;
    private int secondThresholdItemIndex;
    private int firstToggleItemIndex;
    private int secondToggleItemIndex;
    private int thirdToggleItemIndex;
    private int fourthToggleItemIndex;
    private int fifthToggleItemIndex;
    private int sixthToggleItemIndex;
    private int seventhToggleItemIndex;
    private int advancedItemIndex;
    private int customItemIndex;

    public SettingsForm(memup midlet) {
        super(midlet.textSettings);
        this.midlet = midlet;
        try {
            // If any load fails, the remaining images are skipped and those midlet fields keep
            // whatever they held before.
            midlet.imageInfo = Image.createImage("/ying.gif");
            midlet.imageProgress = Image.createImage("/deguo.gif");
            midlet.imageDone = Image.createImage("/ydl.gif");
            midlet.imageError = Image.createImage("/xiby.gif");
            midlet.imageHome = Image.createImage("/settings.png");
        } catch (Exception e) {
            System.out.println("Ouch.., ErrorForm Create Image Error...");
        }

        // Type 1 is SCREEN and 2 is BACK. The last argument is the priority, so Save sorts before
        // Reset.
        this.saveCommand = new Command(midlet.textSave, 1, 2);
        this.defaultCommand = new Command(midlet.textReset, 1, 3);
        this.backCommand = new Command(midlet.textBack, 2, 1);
        // Type 2 is MULTIPLE, giving a single checkbox whose checked state shows or hides the main
        // section.
        this.customToggle = new ChoiceGroup((String)null, 2);
        this.customToggle.append(midlet.textMainSettings, (Image)null);
        // Type 4 is POPUP. The four entries are indexes 0 to 3, and the selected index is what
        // gets saved as the language code.
        this.languageGroup = new ChoiceGroup(midlet.textChooseLanguage, 4);
        this.languageGroup.append("Indonesia", midlet.imageInfo);
        this.languageGroup.append("German", midlet.imageProgress);
        this.languageGroup.append("Italian", midlet.imageDone);
        this.languageGroup.append("Spanish", midlet.imageError);       
        // "NA" means no stored value. Otherwise the code is parsed and also kept in the midlet
        // field. It must be a decimal index within this group's entries, or NumberFormatException
        // or IndexOutOfBoundsException escapes the constructor. Every group below follows the same
        // pattern.
        if(midlet.languageCode.equals("NA")){
        	this.languageGroup.setSelectedIndex(0, true);
        }else{
        	midlet.stateIdle = Integer.parseInt(midlet.languageCode);
        	this.languageGroup.setSelectedIndex(midlet.stateIdle, true);
        }       
        this.startGroup = new ChoiceGroup(midlet.textLogLength, 4);
        this.startGroup.append(midlet.textZero, (Image)null);
        this.startGroup.append(midlet.textFive, (Image)null);
        this.startGroup.append(midlet.textTen, (Image)null);
        if(midlet.logLengthCode.equals("NA")){
        	// With no stored value, the second entry (index 1) is selected.
        	this.startGroup.setSelectedIndex(1, true);
        }else{
        	midlet.stateRunning = Integer.parseInt(midlet.logLengthCode);
        	this.startGroup.setSelectedIndex(midlet.stateRunning, true);
        }
        this.intervalGroup = new ChoiceGroup(midlet.textRetryRepairs, 4);
        this.intervalGroup.append("3", (Image)null);
        this.intervalGroup.append("5", (Image)null);
        this.intervalGroup.append("10", (Image)null);
        // From here on, the "NA" default is whatever index the midlet field already holds, so that
        // field must be in range for its group before this form is built.
        if(midlet.boostModeCode.equals("NA")){
        	this.intervalGroup.setSelectedIndex(midlet.stateStopped, true);
        }else{
        	midlet.stateStopped = Integer.parseInt(midlet.boostModeCode);
        	this.intervalGroup.setSelectedIndex(midlet.stateStopped, true);
        }
        this.levelGroup = new ChoiceGroup(midlet.textRepairInterval, 4);
        this.levelGroup.append(midlet.textNever, (Image)null);
        this.levelGroup.append(midlet.textTenMin, (Image)null);   
        this.levelGroup.append(midlet.textThirtyMin, (Image)null);
        this.levelGroup.append(midlet.textOneHour, (Image)null);
        this.levelGroup.append(midlet.textThreeHours, (Image)null);
        if(midlet.intervalCode.equals("NA")){
        	this.levelGroup.setSelectedIndex(midlet.stateError, true);
        }else{
        	midlet.stateError = Integer.parseInt(midlet.intervalCode);
        	this.levelGroup.setSelectedIndex(midlet.stateError, true);
        }
        this.thresholdGroup = new ChoiceGroup(midlet.textWarnRamBelow, 4);
        this.thresholdGroup.append(midlet.textFivePercent, (Image)null);
        this.thresholdGroup.append(midlet.textTenPercent, (Image)null);
        this.thresholdGroup.append(midlet.textFifteenPercent, (Image)null);
        if(midlet.recoverCode.equals("NA")){
        	this.thresholdGroup.setSelectedIndex(midlet.stateDone, true);
        }else{
        	midlet.stateDone = Integer.parseInt(midlet.recoverCode);
        	this.thresholdGroup.setSelectedIndex(midlet.stateDone, true);
        }
        this.secondThresholdGroup = new ChoiceGroup(midlet.textRepairRamBelow, 4);
        this.secondThresholdGroup.append(midlet.textFivePercent, (Image)null);
        this.secondThresholdGroup.append(midlet.textTenPercent, (Image)null);
        this.secondThresholdGroup.append(midlet.textFifteenPercent, (Image)null);
        if(midlet.ramAlertCode.equals("NA")){
        	this.secondThresholdGroup.setSelectedIndex(midlet.stateWaiting, true);
        }else{
        	midlet.stateWaiting = Integer.parseInt(midlet.ramAlertCode);
        	this.secondThresholdGroup.setSelectedIndex(midlet.stateWaiting, true);
        }
        this.firstToggleGroup = new ChoiceGroup(midlet.textBoostOnStart, 4);
        this.firstToggleGroup.append(midlet.textYes, (Image)null);
        this.firstToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.boostAtStartCode.equals("NA")){
        	this.firstToggleGroup.setSelectedIndex(midlet.stateBusy, true);
        }else{
        	midlet.stateBusy = Integer.parseInt(midlet.boostAtStartCode);
        	this.firstToggleGroup.setSelectedIndex(midlet.stateBusy, true);
        }
        this.secondToggleGroup = new ChoiceGroup(midlet.textCrashProtect, 4);
        this.secondToggleGroup.append(midlet.textYes, (Image)null);
        this.secondToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.lowRamCode.equals("NA")){
        	this.secondToggleGroup.setSelectedIndex(midlet.stateReady, true);
        }else{
        	midlet.stateReady = Integer.parseInt(midlet.lowRamCode);
        	this.secondToggleGroup.setSelectedIndex(midlet.stateReady, true);
        }
        // A second MULTIPLE checkbox; checking it shows the advanced section.
        this.advancedGroup = new ChoiceGroup((String)null, 2);
        this.advancedGroup.append(midlet.textAdvancedSettings, (Image)null);
        this.thirdToggleGroup = new ChoiceGroup(midlet.textLargeCache, 4);
        this.thirdToggleGroup.append(midlet.textYes, (Image)null);
        this.thirdToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.cacheCode.equals("NA")){
        	this.thirdToggleGroup.setSelectedIndex(midlet.stateCancelled, true);
        }else{
        	midlet.stateCancelled = Integer.parseInt(midlet.cacheCode);
        	this.thirdToggleGroup.setSelectedIndex(midlet.stateCancelled, true);
        }
        this.fourthToggleGroup = new ChoiceGroup(midlet.textNoDiskSwap, 4);
        this.fourthToggleGroup.append(midlet.textYes, (Image)null);
        this.fourthToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.diskSwapCode.equals("NA")){
        	this.fourthToggleGroup.setSelectedIndex(midlet.levelZero, true);
        }else{
        	midlet.levelZero = Integer.parseInt(midlet.diskSwapCode);
        	this.fourthToggleGroup.setSelectedIndex(midlet.levelZero, true);
        }
        this.fifthToggleGroup = new ChoiceGroup(midlet.textCriticalFiles, 4);
        this.fifthToggleGroup.append(midlet.textYes, (Image)null);
        this.fifthToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.threadCode.equals("NA")){
        	this.fifthToggleGroup.setSelectedIndex(midlet.levelOne, true);
        }else{
        	midlet.levelOne = Integer.parseInt(midlet.threadCode);
        	this.fifthToggleGroup.setSelectedIndex(midlet.levelOne, true);
        }
        this.sixthToggleGroup = new ChoiceGroup(midlet.textRemoveUnused, 4);
        this.sixthToggleGroup.append(midlet.textYes, (Image)null);
        this.sixthToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.timestampCode.equals("NA")){
        	this.sixthToggleGroup.setSelectedIndex(midlet.levelThree, true);
        }else{
        	midlet.levelThree = Integer.parseInt(midlet.timestampCode);
        	this.sixthToggleGroup.setSelectedIndex(midlet.levelThree, true);
        }
        this.seventhToggleGroup = new ChoiceGroup(midlet.textDisableTimestamps, 4);
        this.seventhToggleGroup.append(midlet.textYes, (Image)null);
        this.seventhToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.autoRepairCode.equals("NA")){
        	this.seventhToggleGroup.setSelectedIndex(midlet.levelTwo, true);
        }else{
        	midlet.levelTwo = Integer.parseInt(midlet.autoRepairCode);
        	this.seventhToggleGroup.setSelectedIndex(midlet.levelTwo, true);
        }
        this.eighthToggleGroup = new ChoiceGroup(midlet.textAutoRepairIdle, 4);
        this.eighthToggleGroup.append(midlet.textYes, (Image)null);
        this.eighthToggleGroup.append(midlet.textNo, (Image)null);
        if(midlet.idleCode.equals("NA")){
        	this.eighthToggleGroup.setSelectedIndex(midlet.levelFour, true);
        }else{
        	midlet.levelFour = Integer.parseInt(midlet.idleCode);
        	this.eighthToggleGroup.setSelectedIndex(midlet.levelFour, true);
        }
        this.addCommand(this.saveCommand);
        this.addCommand(this.defaultCommand);
        this.addCommand(this.backCommand);
        // 515 is LAYOUT_NEWLINE_AFTER (512) plus LAYOUT_CENTER (3). At first the form holds only
        // the image (index 0), the main checkbox (index 1) and the advanced checkbox (index 2).
        // The option groups are appended by itemStateChanged.
        this.append(new ImageItem((String)null, midlet.imageHome, 515, (String)null));
        this.append(this.customToggle);
        this.advancedItemIndex = this.append(this.advancedGroup);
        this.setCommandListener(this);
        this.setItemStateListener(this);
    }

    /**
     * Opens or creates the store. On failure it sets errorCode 0 and returns null, which the
     * callers pass on unchanged.
     */
    private RecordStore openStore(String name) {
        try {
            return RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            midlet.errorHandler.errorCode = 0;
            return null;
        }
    }

    /**
     * Any failure, including a null store, only sets errorCode 0.
     */
    private void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            midlet.errorHandler.errorCode = 0;
        }

    }

    /**
     * Writes all fourteen codes as one writeUTF string joined by '|'. The order here is the record
     * layout. With the reset defaults the string is "0|1|0|2|0|0|0|0|0|1|1|0|1|0". Any failure,
     * including a null store, sets errorCode 0 and returns false.
     */
    private boolean saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            // writeUTF adds a two-byte length prefix, so the joined string must stay under 65536
            // bytes of modified UTF-8.
            out.writeUTF((new StringBuffer(String.valueOf(this.midlet.languageCode))).append('|').append(this.midlet.logLengthCode).append('|').append(this.midlet.boostModeCode).append('|').append(this.midlet.intervalCode).append('|').append(this.midlet.recoverCode).append('|').append(this.midlet.ramAlertCode).append('|').append(this.midlet.boostAtStartCode).append('|').append(this.midlet.lowRamCode).append('|').append(this.midlet.cacheCode).append('|').append(this.midlet.diskSwapCode).append('|').append(this.midlet.threadCode).append('|').append(this.midlet.timestampCode).append('|').append(this.midlet.autoRepairCode).append('|').append(this.midlet.idleCode).toString());
            out.flush();
            byte[] bytes = stream.toByteArray();
            this.midlet.settingsStore.addRecord(bytes, 0, bytes.length);
            stream.reset();
            stream.close();
            out.close();
            return true;
        } catch (Exception e) {
        	midlet.errorHandler.errorCode = 0;
        	return false;
        }

    }

    /**
     * Save and Reset both delete the store before writing, so it ends up holding the single
     * settings record. The alert closes after 2000 ms and the main menu is shown next. When the
     * record could not be written, the error screen is shown instead of the alert.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            // Codes are the selected indexes as decimal strings, the same form the constructor
            // parses.
            this.midlet.languageCode = Integer.toString(this.languageGroup.getSelectedIndex());
            this.midlet.logLengthCode = Integer.toString(this.startGroup.getSelectedIndex());
            this.midlet.boostModeCode = Integer.toString(this.intervalGroup.getSelectedIndex());
            this.midlet.intervalCode = Integer.toString(this.levelGroup.getSelectedIndex());
            this.midlet.recoverCode = Integer.toString(this.thresholdGroup.getSelectedIndex());
            this.midlet.ramAlertCode = Integer.toString(this.secondThresholdGroup.getSelectedIndex());
            this.midlet.boostAtStartCode = Integer.toString(this.firstToggleGroup.getSelectedIndex());
            this.midlet.lowRamCode = Integer.toString(this.secondToggleGroup.getSelectedIndex());
            this.midlet.cacheCode = Integer.toString(this.thirdToggleGroup.getSelectedIndex());
            this.midlet.diskSwapCode = Integer.toString(this.fourthToggleGroup.getSelectedIndex());
            this.midlet.threadCode = Integer.toString(this.fifthToggleGroup.getSelectedIndex());
            this.midlet.timestampCode = Integer.toString(this.sixthToggleGroup.getSelectedIndex());
            this.midlet.autoRepairCode = Integer.toString(this.seventhToggleGroup.getSelectedIndex());
            this.midlet.idleCode = Integer.toString(this.eighthToggleGroup.getSelectedIndex());
            this.midlet.deleteStore(this.midlet.settingsStoreName);
            this.midlet.settingsStore = this.openStore(this.midlet.settingsStoreName);
            boolean saved = this.saveSettings();
            this.closeStore(this.midlet.settingsStore);
            if (!saved) {
                this.midlet.errorHandler.showError(this.midlet.textSaveError);
                return;
            }
            Alert alert;
            (alert = new Alert(this.midlet.textSuccess, this.midlet.textRestartNotice, (Image)null, AlertType.INFO)).setTimeout(2000);
            this.midlet.display.setCurrent(alert, this.midlet.mainMenu);
        } else if (command == this.defaultCommand) {
            // Fixed default indexes; each must lie within the entries of its group.
            this.midlet.languageCode = "0";
            this.midlet.logLengthCode = "1";
            this.midlet.boostModeCode = "0";
            this.midlet.intervalCode = "2";
            this.midlet.recoverCode = "0";
            this.midlet.ramAlertCode = "0";
            this.midlet.boostAtStartCode = "0";
            this.midlet.lowRamCode = "0";
            this.midlet.cacheCode = "0";
            this.midlet.diskSwapCode = "1";
            this.midlet.threadCode = "1";
            this.midlet.timestampCode = "0";
            this.midlet.autoRepairCode = "1";
            this.midlet.idleCode = "0";
            this.midlet.deleteStore(this.midlet.settingsStoreName);
            this.midlet.settingsStore = this.openStore(this.midlet.settingsStoreName);
            boolean saved = this.saveSettings();
            this.closeStore(this.midlet.settingsStore);
            if (!saved) {
                this.midlet.errorHandler.showError(this.midlet.textSaveError);
                return;
            }
            Alert alert;
            (alert = new Alert(this.midlet.textSuccess, this.midlet.textRestartNotice, (Image)null, AlertType.INFO)).setTimeout(2000);
            this.midlet.display.setCurrent(alert, this.midlet.mainMenu);
        } else if (command == this.backCommand) {
            // Back leaves the stored codes unchanged.
            this.midlet.registered = false;
            this.midlet.display.setCurrent(this.midlet.mainMenu);
        }

    }

    // Shows or hides the main and advanced option groups; the advanced toggle is always kept last on the form
    public final void itemStateChanged(Item item) {
        if (item == this.advancedGroup) {
            if (this.advancedGroup.isSelected(0)) {
                if (this.customToggle.isSelected(0)) {
                    // Deletes run from the highest form index down, so each stored index still
                    // points at its group when its turn comes. Deleting in rising order would
                    // shift the later ones.
                    this.delete(this.advancedItemIndex);
                    this.delete(this.secondToggleItemIndex);
                    this.delete(this.firstToggleItemIndex);
                    this.delete(this.secondThresholdItemIndex);
                    this.delete(this.thresholdItemIndex);
                    this.delete(this.levelItemIndex);
                    this.delete(this.intervalItemIndex);
                    this.delete(this.startItemIndex);
                    this.delete(this.languageItemIndex);
                    // Opening the advanced section closes the main one. The main checkbox is
                    // cleared and the advanced checkbox is re-appended right after it, at index 2.
                    this.customToggle.setSelectedIndex(0, false);
                    this.advancedItemIndex = this.append(this.advancedGroup);
                    this.advancedGroup.setSelectedIndex(0, true);
                }

                // The advanced groups always follow the advanced checkbox, so deleting them never
                // shifts its index.
                this.thirdToggleItemIndex = this.append(this.thirdToggleGroup);
                this.fourthToggleItemIndex = this.append(this.fourthToggleGroup);
                this.fifthToggleItemIndex = this.append(this.fifthToggleGroup);
                this.sixthToggleItemIndex = this.append(this.sixthToggleGroup);
                this.seventhToggleItemIndex = this.append(this.seventhToggleGroup);
                this.customItemIndex = this.append(this.eighthToggleGroup);
            } else {
                // Highest index first, for the same reason as above.
                this.delete(this.customItemIndex);
                this.delete(this.seventhToggleItemIndex);
                this.delete(this.sixthToggleItemIndex);
                this.delete(this.fifthToggleItemIndex);
                this.delete(this.fourthToggleItemIndex);
                this.delete(this.thirdToggleItemIndex);
            }
        } else if (item == this.customToggle) {
            if (this.customToggle.isSelected(0)) {
                // An open advanced section is removed first, highest index first, before the
                // advanced checkbox itself is deleted.
                if (this.advancedGroup.isSelected(0)) {
                    this.delete(this.customItemIndex);
                    this.delete(this.seventhToggleItemIndex);
                    this.delete(this.sixthToggleItemIndex);
                    this.delete(this.fifthToggleItemIndex);
                    this.delete(this.fourthToggleItemIndex);
                    this.delete(this.thirdToggleItemIndex);
                }

                // The advanced checkbox is moved to the end, after the main groups. It is then
                // unchecked because the advanced section is now closed.
                this.delete(this.advancedItemIndex);
                this.languageItemIndex = this.append(this.languageGroup);
                this.startItemIndex = this.append(this.startGroup);
                this.intervalItemIndex = this.append(this.intervalGroup);
                this.levelItemIndex = this.append(this.levelGroup);
                this.thresholdItemIndex = this.append(this.thresholdGroup);
                this.secondThresholdItemIndex = this.append(this.secondThresholdGroup);
                this.firstToggleItemIndex = this.append(this.firstToggleGroup);
                this.secondToggleItemIndex = this.append(this.secondToggleGroup);
                this.advancedItemIndex = this.append(this.advancedGroup);
                this.advancedGroup.setSelectedIndex(0, false);
            } else {
                // Reverse order again. The advanced checkbox returns to index 2, right after the
                // main checkbox.
                this.delete(this.advancedItemIndex);
                this.delete(this.secondToggleItemIndex);
                this.delete(this.firstToggleItemIndex);
                this.delete(this.secondThresholdItemIndex);
                this.delete(this.thresholdItemIndex);
                this.delete(this.levelItemIndex);
                this.delete(this.intervalItemIndex);
                this.delete(this.startItemIndex);
                this.delete(this.languageItemIndex);
                this.advancedItemIndex = this.append(this.advancedGroup);
                this.advancedGroup.setSelectedIndex(0, false);
            }
        }

    }
}
