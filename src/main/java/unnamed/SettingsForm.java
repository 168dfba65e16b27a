/*
 * Edits fourteen options stored on the midlet as decimal strings, each the selected index of one
 * popup, and writes them as one record. The constructor selects each popup from its code and falls
 * back to a midlet index field, or to a fixed index for language and log length, when the code is
 * "NA". itemStateChanged adds and removes popups as the two checkboxes change, so that at most one
 * section is on the form. Save copies the selections into the codes, and Reset writes fixed codes.
 * Both then rewrite the settings store and show a timed alert leading to the main menu.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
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
 * Settings screen. Options are split into a main section (language through crash protection) and
 * an advanced section (large cache through idle repair). Each group appended to the form has its form
 * index kept in an *ItemIndex field so it can be deleted later.
 */
public final class SettingsForm extends Form implements CommandListener, ItemStateListener {
    /**
     * Save and Reset both rewrite the store, while Back only leaves the form; commandAction
     * matches all three by reference.
     */
    private Command saveCommand;
    private Command backCommand;
    private Command defaultCommand;
    private memup midlet;
    /**
     * mainGroup and advancedGroup are one-entry checkboxes that drive itemStateChanged; every
     * other group is a popup whose selected index becomes the stored code.
     */
    private ChoiceGroup mainGroup;
    private ChoiceGroup languageGroup;
    private ChoiceGroup logLengthGroup;
    private ChoiceGroup boostModeGroup;
    private ChoiceGroup intervalGroup;
    private ChoiceGroup warnRamGroup;
    private ChoiceGroup repairRamGroup;
    private ChoiceGroup boostAtStartGroup;
    private ChoiceGroup crashProtectGroup;
    private ChoiceGroup advancedGroup;
    private ChoiceGroup cacheGroup;
    private ChoiceGroup diskSwapGroup;
    private ChoiceGroup criticalFilesGroup;
    private ChoiceGroup removeUnusedGroup;
    private ChoiceGroup disableTimestampsGroup;
    private ChoiceGroup idleGroup;
    /**
     * Each index is valid only while its group is on the form; itemStateChanged deletes by these
     * numbers from the highest down, so the lower positions have not shifted when they are used.
     */
    private int languageItemIndex;
    private int logLengthItemIndex;
    private int boostModeItemIndex;
    private int intervalItemIndex;
    private int warnRamItemIndex;
    private int repairRamItemIndex;
    private int boostAtStartItemIndex;
    private int crashProtectItemIndex;
    private int cacheItemIndex;
    private int diskSwapItemIndex;
    private int criticalFilesItemIndex;
    private int removeUnusedItemIndex;
    private int disableTimestampsItemIndex;
    /**
     * Set in the constructor and updated every time the advanced checkbox is appended again.
     */
    private int advancedItemIndex;
    private int idleItemIndex;

    public SettingsForm(memup midlet) {
        super(midlet.textSettings);
        this.midlet = midlet;
        try {
            // All five images load inside one try, so one failure skips the loads after it and
            // leaves those midlet fields as they were; the popups then use whatever images those
            // fields hold.
            midlet.imageIndonesia = Image.createImage("/ying.gif");
            midlet.imageGerman = Image.createImage("/deguo.gif");
            midlet.imageItalian = Image.createImage("/ydl.gif");
            midlet.imageSpanish = Image.createImage("/xiby.gif");
            midlet.imageSettings = Image.createImage("/settings.png");
        } catch (Exception e) {
            System.out.println("Ouch.., ErrorForm Create Image Error...");
        }

        // The last argument is the priority, so Save sorts before Reset.
        this.saveCommand = new Command(midlet.textSave, Command.SCREEN, 2);
        this.defaultCommand = new Command(midlet.textReset, Command.SCREEN, 3);
        this.backCommand = new Command(midlet.textBack, Command.BACK, 1);
        // A single checkbox whose checked state shows or hides the main section.
        this.mainGroup = new ChoiceGroup(null, Choice.MULTIPLE);
        this.mainGroup.append(midlet.textMainSettings, (Image)null);
        // The four entries are indexes 0 to 3, and the selected index is what gets saved as the
        // language code.
        this.languageGroup = new ChoiceGroup(midlet.textChooseLanguage, Choice.POPUP);
        this.languageGroup.append("Indonesia", midlet.imageIndonesia);
        this.languageGroup.append("German", midlet.imageGerman);
        this.languageGroup.append("Italian", midlet.imageItalian);
        this.languageGroup.append("Spanish", midlet.imageSpanish);       
        // "NA" means no saved value, and Indonesia at index 0 is selected; any other code is
        // parsed back into the index it was saved from, so "2" selects Italian. A code that is not
        // a decimal number, or that falls outside the group's entries, throws here.
        if(midlet.languageCode.equals("NA")){
        	this.languageGroup.setSelectedIndex(0, true);
        }else{
        	midlet.languageIndex = Integer.parseInt(midlet.languageCode);
        	this.languageGroup.setSelectedIndex(midlet.languageIndex, true);
        }       
        this.logLengthGroup = new ChoiceGroup(midlet.textLogLength, Choice.POPUP);
        this.logLengthGroup.append(midlet.textZero, (Image)null);
        this.logLengthGroup.append(midlet.textFive, (Image)null);
        this.logLengthGroup.append(midlet.textTen, (Image)null);
        // Log length falls back to index 1 (textFive) when unset, whereas the groups below fall
        // back to the midlet's own index field.
        if(midlet.logLengthCode.equals("NA")){
        	this.logLengthGroup.setSelectedIndex(1, true);
        }else{
        	midlet.logLengthIndex = Integer.parseInt(midlet.logLengthCode);
        	this.logLengthGroup.setSelectedIndex(midlet.logLengthIndex, true);
        }
        this.boostModeGroup = new ChoiceGroup(midlet.textRetryRepairs, Choice.POPUP);
        // The labels are retry counts, but only the index 0, 1 or 2 is stored, so choosing "10"
        // saves the code "2".
        this.boostModeGroup.append("3", (Image)null);
        this.boostModeGroup.append("5", (Image)null);
        this.boostModeGroup.append("10", (Image)null);
        if(midlet.boostModeCode.equals("NA")){
        	this.boostModeGroup.setSelectedIndex(midlet.boostModeIndex, true);
        }else{
        	midlet.boostModeIndex = Integer.parseInt(midlet.boostModeCode);
        	this.boostModeGroup.setSelectedIndex(midlet.boostModeIndex, true);
        }
        this.intervalGroup = new ChoiceGroup(midlet.textRepairInterval, Choice.POPUP);
        // With five entries, a stored interval code must be 0 to 4; the reset value "2" selects
        // textThirtyMin.
        this.intervalGroup.append(midlet.textNever, (Image)null);
        this.intervalGroup.append(midlet.textTenMin, (Image)null);   
        this.intervalGroup.append(midlet.textThirtyMin, (Image)null);
        this.intervalGroup.append(midlet.textOneHour, (Image)null);
        this.intervalGroup.append(midlet.textThreeHours, (Image)null);
        if(midlet.intervalCode.equals("NA")){
        	this.intervalGroup.setSelectedIndex(midlet.intervalIndex, true);
        }else{
        	midlet.intervalIndex = Integer.parseInt(midlet.intervalCode);
        	this.intervalGroup.setSelectedIndex(midlet.intervalIndex, true);
        }
        this.warnRamGroup = new ChoiceGroup(midlet.textWarnRamBelow, Choice.POPUP);
        // The warn and repair thresholds share the same three percentage labels at indexes 0 to 2,
        // and Reset sets both to "0", which is textFivePercent.
        this.warnRamGroup.append(midlet.textFivePercent, (Image)null);
        this.warnRamGroup.append(midlet.textTenPercent, (Image)null);
        this.warnRamGroup.append(midlet.textFifteenPercent, (Image)null);
        if(midlet.warnRamCode.equals("NA")){
        	this.warnRamGroup.setSelectedIndex(midlet.warnRamIndex, true);
        }else{
        	midlet.warnRamIndex = Integer.parseInt(midlet.warnRamCode);
        	this.warnRamGroup.setSelectedIndex(midlet.warnRamIndex, true);
        }
        this.repairRamGroup = new ChoiceGroup(midlet.textRepairRamBelow, Choice.POPUP);
        this.repairRamGroup.append(midlet.textFivePercent, (Image)null);
        this.repairRamGroup.append(midlet.textTenPercent, (Image)null);
        this.repairRamGroup.append(midlet.textFifteenPercent, (Image)null);
        if(midlet.repairRamCode.equals("NA")){
        	this.repairRamGroup.setSelectedIndex(midlet.repairRamIndex, true);
        }else{
        	midlet.repairRamIndex = Integer.parseInt(midlet.repairRamCode);
        	this.repairRamGroup.setSelectedIndex(midlet.repairRamIndex, true);
        }
        this.boostAtStartGroup = new ChoiceGroup(midlet.textBoostOnStart, Choice.POPUP);
        // In every yes/no group index 0 is textYes and index 1 is textNo, so a code of "1" means
        // No; Reset stores "0" here, which gives Yes.
        this.boostAtStartGroup.append(midlet.textYes, (Image)null);
        this.boostAtStartGroup.append(midlet.textNo, (Image)null);
        if(midlet.boostAtStartCode.equals("NA")){
        	this.boostAtStartGroup.setSelectedIndex(midlet.boostAtStartIndex, true);
        }else{
        	midlet.boostAtStartIndex = Integer.parseInt(midlet.boostAtStartCode);
        	this.boostAtStartGroup.setSelectedIndex(midlet.boostAtStartIndex, true);
        }
        this.crashProtectGroup = new ChoiceGroup(midlet.textCrashProtect, Choice.POPUP);
        this.crashProtectGroup.append(midlet.textYes, (Image)null);
        this.crashProtectGroup.append(midlet.textNo, (Image)null);
        if(midlet.crashProtectCode.equals("NA")){
        	this.crashProtectGroup.setSelectedIndex(midlet.crashProtectIndex, true);
        }else{
        	midlet.crashProtectIndex = Integer.parseInt(midlet.crashProtectCode);
        	this.crashProtectGroup.setSelectedIndex(midlet.crashProtectIndex, true);
        }
        // A second checkbox; checking it shows the advanced section.
        this.advancedGroup = new ChoiceGroup(null, Choice.MULTIPLE);
        this.advancedGroup.append(midlet.textAdvancedSettings, (Image)null);
        this.cacheGroup = new ChoiceGroup(midlet.textLargeCache, Choice.POPUP);
        this.cacheGroup.append(midlet.textYes, (Image)null);
        this.cacheGroup.append(midlet.textNo, (Image)null);
        if(midlet.cacheCode.equals("NA")){
        	this.cacheGroup.setSelectedIndex(midlet.cacheIndex, true);
        }else{
        	midlet.cacheIndex = Integer.parseInt(midlet.cacheCode);
        	this.cacheGroup.setSelectedIndex(midlet.cacheIndex, true);
        }
        // Reset gives this code "1" (textNo), as it does for critical files and disable
        // timestamps; the other three advanced options reset to "0".
        this.diskSwapGroup = new ChoiceGroup(midlet.textNoDiskSwap, Choice.POPUP);
        this.diskSwapGroup.append(midlet.textYes, (Image)null);
        this.diskSwapGroup.append(midlet.textNo, (Image)null);
        if(midlet.diskSwapCode.equals("NA")){
        	this.diskSwapGroup.setSelectedIndex(midlet.diskSwapIndex, true);
        }else{
        	midlet.diskSwapIndex = Integer.parseInt(midlet.diskSwapCode);
        	this.diskSwapGroup.setSelectedIndex(midlet.diskSwapIndex, true);
        }
        this.criticalFilesGroup = new ChoiceGroup(midlet.textCriticalFiles, Choice.POPUP);
        this.criticalFilesGroup.append(midlet.textYes, (Image)null);
        this.criticalFilesGroup.append(midlet.textNo, (Image)null);
        if(midlet.criticalFilesCode.equals("NA")){
        	this.criticalFilesGroup.setSelectedIndex(midlet.criticalFilesIndex, true);
        }else{
        	midlet.criticalFilesIndex = Integer.parseInt(midlet.criticalFilesCode);
        	this.criticalFilesGroup.setSelectedIndex(midlet.criticalFilesIndex, true);
        }
        this.removeUnusedGroup = new ChoiceGroup(midlet.textRemoveUnused, Choice.POPUP);
        this.removeUnusedGroup.append(midlet.textYes, (Image)null);
        this.removeUnusedGroup.append(midlet.textNo, (Image)null);
        if(midlet.removeUnusedCode.equals("NA")){
        	this.removeUnusedGroup.setSelectedIndex(midlet.removeUnusedIndex, true);
        }else{
        	midlet.removeUnusedIndex = Integer.parseInt(midlet.removeUnusedCode);
        	this.removeUnusedGroup.setSelectedIndex(midlet.removeUnusedIndex, true);
        }
        this.disableTimestampsGroup = new ChoiceGroup(midlet.textDisableTimestamps, Choice.POPUP);
        this.disableTimestampsGroup.append(midlet.textYes, (Image)null);
        this.disableTimestampsGroup.append(midlet.textNo, (Image)null);
        if(midlet.disableTimestampsCode.equals("NA")){
        	this.disableTimestampsGroup.setSelectedIndex(midlet.disableTimestampsIndex, true);
        }else{
        	midlet.disableTimestampsIndex = Integer.parseInt(midlet.disableTimestampsCode);
        	this.disableTimestampsGroup.setSelectedIndex(midlet.disableTimestampsIndex, true);
        }
        this.idleGroup = new ChoiceGroup(midlet.textAutoRepairIdle, Choice.POPUP);
        this.idleGroup.append(midlet.textYes, (Image)null);
        this.idleGroup.append(midlet.textNo, (Image)null);
        if(midlet.idleCode.equals("NA")){
        	this.idleGroup.setSelectedIndex(midlet.idleIndex, true);
        }else{
        	midlet.idleIndex = Integer.parseInt(midlet.idleCode);
        	this.idleGroup.setSelectedIndex(midlet.idleIndex, true);
        }
        this.addCommand(this.saveCommand);
        this.addCommand(this.defaultCommand);
        this.addCommand(this.backCommand);
        // At first the form holds only the image (index 0), the main checkbox (index 1) and the
        // advanced checkbox (index 2).
        // The option groups are appended by itemStateChanged.
        this.append(new ImageItem(null, midlet.imageSettings, Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER, null));
        this.append(this.mainGroup);
        // Only the advanced checkbox's position is recorded; the image at 0 and the main checkbox
        // at 1 are never deleted, so their positions never change.
        this.advancedItemIndex = this.append(this.advancedGroup);
        this.setCommandListener(this);
        // The item listener is attached last, and the setSelectedIndex calls above do not reach it
        // because MIDP calls it only for changes the user makes.
        this.setItemStateListener(this);
    }

    /**
     * Opens the store, creating it if it does not exist; any failure sets error code 0 and returns
     * null, and saveSettings then reports that as a failed save.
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
     * Records error code 0 on any failure, including a null store left by a failed open.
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
            // Going through a byte stream gives writeUTF's two-byte length prefix followed by the
            // text; the 27-character reset string becomes a 29-byte record.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeUTF(this.midlet.languageCode + '|' + this.midlet.logLengthCode + '|' + this.midlet.boostModeCode + '|' + this.midlet.intervalCode + '|' + this.midlet.warnRamCode + '|' + this.midlet.repairRamCode + '|' + this.midlet.boostAtStartCode + '|' + this.midlet.crashProtectCode + '|' + this.midlet.cacheCode + '|' + this.midlet.diskSwapCode + '|' + this.midlet.criticalFilesCode + '|' + this.midlet.removeUnusedCode + '|' + this.midlet.disableTimestampsCode + '|' + this.midlet.idleCode);
            out.flush();
            byte[] bytes = stream.toByteArray();
            // The bytes are added as a new record in midlet.settingsStore, which must be open; the
            // returned record ID is not kept.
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
            // Each code becomes the decimal form of its popup's current index, the same format the
            // constructor parses. These midlet fields change even when the save below fails.
            this.midlet.languageCode = Integer.toString(this.languageGroup.getSelectedIndex());
            this.midlet.logLengthCode = Integer.toString(this.logLengthGroup.getSelectedIndex());
            this.midlet.boostModeCode = Integer.toString(this.boostModeGroup.getSelectedIndex());
            this.midlet.intervalCode = Integer.toString(this.intervalGroup.getSelectedIndex());
            this.midlet.warnRamCode = Integer.toString(this.warnRamGroup.getSelectedIndex());
            this.midlet.repairRamCode = Integer.toString(this.repairRamGroup.getSelectedIndex());
            this.midlet.boostAtStartCode = Integer.toString(this.boostAtStartGroup.getSelectedIndex());
            this.midlet.crashProtectCode = Integer.toString(this.crashProtectGroup.getSelectedIndex());
            this.midlet.cacheCode = Integer.toString(this.cacheGroup.getSelectedIndex());
            this.midlet.diskSwapCode = Integer.toString(this.diskSwapGroup.getSelectedIndex());
            this.midlet.criticalFilesCode = Integer.toString(this.criticalFilesGroup.getSelectedIndex());
            this.midlet.removeUnusedCode = Integer.toString(this.removeUnusedGroup.getSelectedIndex());
            this.midlet.disableTimestampsCode = Integer.toString(this.disableTimestampsGroup.getSelectedIndex());
            this.midlet.idleCode = Integer.toString(this.idleGroup.getSelectedIndex());
            this.midlet.deleteStore(this.midlet.settingsStoreName);
            this.midlet.settingsStore = this.openStore(this.midlet.settingsStoreName);
            boolean saved = this.saveSettings();
            // closeStore runs before the result is checked, so the store is closed whether or not
            // the write succeeded.
            this.closeStore(this.midlet.settingsStore);
            if (!saved) {
                // errorCode was already set to 0 inside saveSettings, and returning here skips the
                // success alert.
                this.midlet.errorHandler.showError(this.midlet.textSaveError);
                return;
            }
            Alert alert;
            (alert = new Alert(this.midlet.textSuccess, this.midlet.textRestartNotice, (Image)null, AlertType.INFO)).setTimeout(2000);
            this.midlet.display.setCurrent(alert, this.midlet.mainMenu);
        } else if (command == this.defaultCommand) {
            // Reset writes fixed codes without touching the popups, so this form keeps showing the
            // previous choices until a form is built from the new codes.
            this.midlet.languageCode = "0";
            this.midlet.logLengthCode = "1";
            this.midlet.boostModeCode = "0";
            this.midlet.intervalCode = "2";
            this.midlet.warnRamCode = "0";
            this.midlet.repairRamCode = "0";
            this.midlet.boostAtStartCode = "0";
            this.midlet.crashProtectCode = "0";
            this.midlet.cacheCode = "0";
            this.midlet.diskSwapCode = "1";
            this.midlet.criticalFilesCode = "1";
            this.midlet.removeUnusedCode = "0";
            this.midlet.disableTimestampsCode = "1";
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
            // Selections that were not saved stay only in this form's groups, and the midlet's
            // codes are left unchanged.
            this.midlet.registered = false;
            this.midlet.display.setCurrent(this.midlet.mainMenu);
        }

    }

    // Shows or hides the main and advanced option groups; the advanced toggle is always kept last on the form
    public final void itemStateChanged(Item item) {
        // Positions while each section is open, with image 0 and the main checkbox 1 fixed: with
        // main open, language through crash protection sit at 2 to 9 and the advanced checkbox at
        // 10. With advanced open, the checkbox sits at 2 and cache through idle at 3 to 8. With
        // both closed, the checkbox sits at 2.
        if (item == this.advancedGroup) {
            if (this.advancedGroup.isSelected(0)) {
                if (this.mainGroup.isSelected(0)) {
                    // Opening advanced while main is open first removes the main section from
                    // position 10 down to 2, then re-adds the checkbox at 2.
                    this.delete(this.advancedItemIndex);
                    this.delete(this.crashProtectItemIndex);
                    this.delete(this.boostAtStartItemIndex);
                    this.delete(this.repairRamItemIndex);
                    this.delete(this.warnRamItemIndex);
                    this.delete(this.intervalItemIndex);
                    this.delete(this.boostModeItemIndex);
                    this.delete(this.logLengthItemIndex);
                    this.delete(this.languageItemIndex);
                    // Unchecked in code so that its state matches the removed section; this change
                    // does not call the listener again.
                    this.mainGroup.setSelectedIndex(0, false);
                    this.advancedItemIndex = this.append(this.advancedGroup);
                    // The re-added checkbox is set checked, matching the advanced groups appended
                    // next.
                    this.advancedGroup.setSelectedIndex(0, true);
                }

                // The advanced groups go after the checkbox, and each append returns the new
                // position, for example 3 for cache when the checkbox is at 2.
                this.cacheItemIndex = this.append(this.cacheGroup);
                this.diskSwapItemIndex = this.append(this.diskSwapGroup);
                this.criticalFilesItemIndex = this.append(this.criticalFilesGroup);
                this.removeUnusedItemIndex = this.append(this.removeUnusedGroup);
                this.disableTimestampsItemIndex = this.append(this.disableTimestampsGroup);
                this.idleItemIndex = this.append(this.idleGroup);
            } else {
                // Closing advanced deletes idle at 8 first and cache at 3 last, so no stored
                // position moves before it is used.
                this.delete(this.idleItemIndex);
                this.delete(this.disableTimestampsItemIndex);
                this.delete(this.removeUnusedItemIndex);
                this.delete(this.criticalFilesItemIndex);
                this.delete(this.diskSwapItemIndex);
                this.delete(this.cacheItemIndex);
            }
        } else if (item == this.mainGroup) {
            if (this.mainGroup.isSelected(0)) {
                if (this.advancedGroup.isSelected(0)) {
                    // Opening main while advanced is open removes the six advanced groups, highest
                    // first, before the checkbox itself.
                    this.delete(this.idleItemIndex);
                    this.delete(this.disableTimestampsItemIndex);
                    this.delete(this.removeUnusedItemIndex);
                    this.delete(this.criticalFilesItemIndex);
                    this.delete(this.diskSwapItemIndex);
                    this.delete(this.cacheItemIndex);
                }

                // The checkbox is removed and appended again after the main groups so that it ends
                // below them, at position 10.
                this.delete(this.advancedItemIndex);
                this.languageItemIndex = this.append(this.languageGroup);
                this.logLengthItemIndex = this.append(this.logLengthGroup);
                this.boostModeItemIndex = this.append(this.boostModeGroup);
                this.intervalItemIndex = this.append(this.intervalGroup);
                this.warnRamItemIndex = this.append(this.warnRamGroup);
                this.repairRamItemIndex = this.append(this.repairRamGroup);
                this.boostAtStartItemIndex = this.append(this.boostAtStartGroup);
                this.crashProtectItemIndex = this.append(this.crashProtectGroup);
                this.advancedItemIndex = this.append(this.advancedGroup);
                // Unchecked because no advanced group is on the form once this branch finishes.
                this.advancedGroup.setSelectedIndex(0, false);
            } else {
                // Closing main deletes the checkbox at 10 and the groups from 9 down to 2, then
                // re-adds the unchecked checkbox at 2.
                this.delete(this.advancedItemIndex);
                this.delete(this.crashProtectItemIndex);
                this.delete(this.boostAtStartItemIndex);
                this.delete(this.repairRamItemIndex);
                this.delete(this.warnRamItemIndex);
                this.delete(this.intervalItemIndex);
                this.delete(this.boostModeItemIndex);
                this.delete(this.logLengthItemIndex);
                this.delete(this.languageItemIndex);
                this.advancedItemIndex = this.append(this.advancedGroup);
                this.advancedGroup.setSelectedIndex(0, false);
            }
        }

    }
}
