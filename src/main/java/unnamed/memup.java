/*
 * Starts the app once per process. It reads the stored settings record into fourteen codes, loads
 * the texts for the saved language, lets SettingsForm turn the codes into indexes and reads the
 * log. It then builds the main menu, may boost at once, and may schedule periodic boosts. A boost
 * runs the collector, appends an entry to three parallel vectors, trims them to logLength,
 * rewrites the log store as a single record and shows an alert. Startup order matters because each
 * step reads fields that the step before it set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: loads the settings, the texts of the saved language and the log, builds the screens
 * and shows the main menu. Boost RAM runs the garbage collector and logs the bytes it recovered.
 */
public class memup extends MIDlet implements CommandListener {
    // Entries of SettingsForm's log length, retry repairs and repair interval groups, by index.
    private static final int[] LOG_LENGTHS = {0, 5, 10};
    /**
     * Garbage collector passes per boost. The default boost mode index 0 gives 3 passes.
     */
    private static final int[] BOOST_PASSES = {3, 5, 10};
    /**
     * Minutes between automatic boosts. The 0 at index 0 means no timer, and the default index 2
     * gives 30 minutes.
     */
    private static final long[] REPAIR_MINUTES = {0, 10, 30, 60, 180};

    public Display display;
    public List mainMenu;
    public ErrorForm errorHandler;
    public boolean registered;
    private AboutForm aboutForm;
    private HistoryForm historyForm;
    private SettingsForm settingsForm;
    private Command exitCommand;
    private Timer timer;
    /**
     * The scheduled boost task. It stays null when the interval is 0, and it is package-visible.
     */
    TimerTask autoBoost;

    public Image imageWarning;
    public Image imageIndonesia;
    public Image imageGerman;
    public Image imageItalian;
    public Image imageSpanish;
    public Image imageSettings;

    // The fourteen settings codes, in the order SettingsForm.saveSettings writes them; "NA" is
    // no stored value.
    public String languageCode = "NA";
    public String logLengthCode = "NA";
    public String boostModeCode = "NA";
    public String intervalCode = "NA";
    public String warnRamCode = "NA";
    public String repairRamCode = "NA";
    public String boostAtStartCode = "NA";
    public String crashProtectCode = "NA";
    public String cacheCode = "NA";
    public String diskSwapCode = "NA";
    public String criticalFilesCode = "NA";
    public String removeUnusedCode = "NA";
    public String disableTimestampsCode = "NA";
    public String idleCode = "NA";

    // Selected indexes of SettingsForm's groups, starting at the Reset defaults.
    public int languageIndex = 0;
    public int logLengthIndex = 1;
    public int boostModeIndex = 0;
    public int intervalIndex = 2;
    public int warnRamIndex = 0;
    public int repairRamIndex = 0;
    public int boostAtStartIndex = 0;
    public int crashProtectIndex = 0;
    public int cacheIndex = 0;
    public int diskSwapIndex = 1;
    public int criticalFilesIndex = 1;
    public int removeUnusedIndex = 0;
    public int disableTimestampsIndex = 1;
    public int idleIndex = 0;

    /**
     * Holds one record: a UTF string of the fourteen codes joined by '|'.
     */
    public RecordStore settingsStore;
    public String settingsStoreName = "memup_settings";
    /**
     * Deleted and rebuilt on every boost, so it holds one record, which is the whole log.
     */
    public RecordStore logStore;
    public String logStoreName = "memup_log";
    /**
     * Maximum number of entries kept, taken from LOG_LENGTHS. A value of 0 empties the log at the
     * next boost.
     */
    public int logLength;
    /**
     * Parallel vectors, oldest entry first. Index i of each holds the time, the recovered bytes as
     * a decimal string and the type of one entry, so all three must change together.
     */
    public Vector logTimes = new Vector();
    public Vector logValues = new Vector();
    public Vector logDetails = new Vector();

    public String textAbout, textBack, textVisit, textLinkError, textViewLog, textClear;
    public String textLogLengthZero, textNoLog, textRepairOnStart, textAutoRepair, textBoostRam;
    public String textLog, textRecoveredBy, textSettings, textSave, textReset, textMainSettings;
    public String textChooseLanguage, textLogLength, textZero, textFive, textTen;
    public String textRetryRepairs, textRepairInterval, textNever, textTenMin, textThirtyMin;
    public String textOneHour, textThreeHours, textWarnRamBelow, textFivePercent, textTenPercent;
    public String textFifteenPercent, textRepairRamBelow, textBoostOnStart, textYes, textNo;
    public String textCrashProtect, textAdvancedSettings, textLargeCache, textNoDiskSwap;
    public String textCriticalFiles, textRemoveUnused, textDisableTimestamps, textAutoRepairIdle;
    public String textSuccess, textRestartNotice, textSaveError;

    protected void startApp() throws MIDletStateChangeException {
        // Resumed after pauseApp: everything is built already.
        if (this.display != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        // Settings come first because loadTexts picks its file by the languageIndex set here.
        this.loadSettings();
        try {
            this.loadTexts();
        } catch (IOException e) {
            // A read error in the text file ends startApp with this exception before any screen is
            // built.
            throw new MIDletStateChangeException(e.toString());
        }
        // ErrorForm reads textBack in its constructor, so the screens are built only after the
        // texts.
        this.errorHandler = new ErrorForm(this);
        this.aboutForm = new AboutForm(this);
        this.historyForm = new HistoryForm(this);
        // Parses the loaded codes into the index fields that the rest of startApp reads.
        this.settingsForm = new SettingsForm(this);
        // This needs the index that SettingsForm parsed, and it must be set before any boost trims
        // the log. The default index 1 gives 5 entries.
        this.logLength = LOG_LENGTHS[this.logLengthIndex];
        this.loadLog();
        this.mainMenu = new List(this.textBoostRam, List.IMPLICIT);
        this.mainMenu.append(this.textBoostRam, null);
        this.mainMenu.append(this.textViewLog, null);
        this.mainMenu.append(this.textSettings, null);
        this.mainMenu.append(this.textAbout, null);
        // The Exit label is fixed and is not taken from the texts.
        this.exitCommand = new Command("Exit", Command.EXIT, 1);
        this.mainMenu.addCommand(this.exitCommand);
        this.mainMenu.setCommandListener(this);
        // Index 0 of the boost on start group is Yes.
        if (this.boostAtStartIndex == 0) {
            // The boost shows its alert and then the main menu, so the menu is not set directly in
            // this branch.
            this.boost("type_start", this.textRepairOnStart);
        } else {
            this.display.setCurrent(this.mainMenu);
        }
        // Example: index 2 gives 30 × 60000 = 1,800,000 ms. Index 0 gives 0, so no timer is made
        // and autoBoost stays null.
        long period = REPAIR_MINUTES[this.intervalIndex] * 60000L;
        if (period > 0) {
            this.autoBoost = new TimerTask() {
                public void run() {
                    boost("type_auto", textAutoRepair);
                }
            };
            this.timer = new Timer();
            // The first run comes after one period, then one every period, on the timer's own
            // thread. That is why boost is synchronized against menu-triggered boosts.
            this.timer.schedule(this.autoBoost, period, period);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (this.timer != null) {
            // Stops further scheduled boosts. A boost already running is not interrupted.
            this.timer.cancel();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            // destroyApp is called by hand because notifyDestroyed does not call it.
            this.destroyApp(true);
            this.notifyDestroyed();
        } else if (command == List.SELECT_COMMAND) {
            // Case numbers follow the append order in startApp: boost, log, settings, about.
            switch (this.mainMenu.getSelectedIndex()) {
                case 0:
                    this.boost("type_manual", this.textBoostRam);
                    break;
                case 1:
                    this.historyForm.showHistory();
                    this.display.setCurrent(this.historyForm);
                    break;
                case 2:
                    this.display.setCurrent(this.settingsForm);
                    break;
                case 3:
                    this.display.setCurrent(this.aboutForm);
                    break;
            }
        }
    }

    /**
     * Runs the garbage collector as often as the retry repairs setting says, logs the recovered
     * bytes under the given type, keeps the newest logLength entries, stores the log and shows
     * the result.
     */
    synchronized void boost(String type, String label) {
        Runtime runtime = Runtime.getRuntime();
        long before = runtime.freeMemory();
        // The default mode index 0 gives 3 passes, and index 2 gives 10.
        for (int pass = 0; pass < BOOST_PASSES[this.boostModeIndex]; pass++) {
            System.gc();
        }
        // Allocation between the two reads can lower free memory, so a negative difference is
        // logged as 0. Example: 800000 before and 1234567 after gives "434567".
        String recovered = Long.toString(Math.max(0L, runtime.freeMemory() - before));
        String time = "NA";
        // Index 0 of the disable timestamps group is Yes.
        if (this.disableTimestampsIndex != 0) {
            Calendar now = Calendar.getInstance();
            // Builds year, month, day, 'T', hour, ':', minute, with each part after the year
            // padded to two digits. MONTH is zero-based, hence the +1. When timestamps are
            // disabled the entry keeps "NA".
            time = now.get(Calendar.YEAR) + twoDigits(now.get(Calendar.MONTH) + 1)
                    + twoDigits(now.get(Calendar.DAY_OF_MONTH)) + "T"
                    + twoDigits(now.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(now.get(Calendar.MINUTE));
        }
        // The three appends keep the vectors the same length.
        this.logTimes.addElement(time);
        this.logValues.addElement(recovered);
        this.logDetails.addElement(type);
        // Drops the oldest entries from the front. Example: with logLength 5, adding a sixth entry
        // removes index 0 once. With logLength 0, everything goes, including the entry just added.
        while (this.logTimes.size() > this.logLength) {
            this.logTimes.removeElementAt(0);
            this.logValues.removeElementAt(0);
            this.logDetails.removeElementAt(0);
        }
        // Deleting and recreating the store leaves only the record saveLog adds, which is the one
        // readRecord reads back. When no store exists yet, deleteStore absorbs the exception.
        this.deleteStore(this.logStoreName);
        boolean saved = false;
        try {
            // Passing true creates the empty store. saveLog writes into logStore, so it must be
            // open here.
            this.logStore = RecordStore.openRecordStore(this.logStoreName, true);
            saved = this.saveLog();
            this.logStore.closeRecordStore();
        } catch (Exception e) {
            this.errorHandler.errorCode = 0;
        }
        // Example: "434567" recovered shows "434,567 B ", followed by textRecoveredBy and the
        // label.
        Alert alert = new Alert(this.textSuccess, formatNumber(recovered) + " B " + this.textRecoveredBy + " " + label, null, AlertType.INFO);
        // The alert stays for 2000 ms before the next screen replaces it.
        alert.setTimeout(2000);
        if (!saved) {
            // The boost is done, but the log could not be stored: the error screen follows the alert.
            this.errorHandler.showError(this.textSaveError);
        }
        // setCurrent(alert, next) shows the alert and then next: the menu on success, the error
        // form otherwise.
        this.display.setCurrent(alert, saved ? this.mainMenu : this.errorHandler);
    }

    private static String twoDigits(int value) {
        // Pads values 0 to 9 with a leading zero: 7 gives "07", and 12 stays "12".
        return (value < 10 ? "0" : "") + value;
    }

    /**
     * Groups the digits of a decimal string by thousands: "1234567" becomes "1,234,567".
     */
    public static String formatNumber(String number) {
        StringBuffer grouped = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            // A comma goes before each digit that starts a group of three counted from the right.
            // Trace "1234567": the length is 7, so commas go before i=1 (6 digits left) and i=4 (3
            // digits left). An empty string gives an empty result.
            if (i > 0 && (number.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(number.charAt(i));
        }
        return grouped.toString();
    }

    /**
     * Writes the log as one record into the open logStore: the entry count, then time, value and
     * type of each entry. Returns false when the record could not be written.
     */
    public boolean saveLog() {
        try {
            // The record is built in memory first, so the store gets a single addRecord call.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            // The count tells loadLog how many time, value and type triples follow.
            out.writeInt(this.logTimes.size());
            for (int i = 0; i < this.logTimes.size(); i++) {
                out.writeUTF((String)this.logTimes.elementAt(i));
                out.writeUTF((String)this.logValues.elementAt(i));
                out.writeUTF((String)this.logDetails.elementAt(i));
            }
            out.flush();
            byte[] bytes = stream.toByteArray();
            // Appends the record. boost empties the store first, so this becomes its only record.
            this.logStore.addRecord(bytes, 0, bytes.length);
            return true;
        } catch (Exception e) {
            this.errorHandler.errorCode = 0;
            // boost sees false and shows the save error after the alert.
            return false;
        }
    }

    public void deleteStore(String name) {
        try {
            // When the store does not exist, the exception is absorbed, so the call ends the same
            // way whether or not the store was there.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            this.errorHandler.errorCode = 0;
        }
    }

    /**
     * Reads the first record of an existing store; throws when there is no store or no record.
     */
    private static DataInputStream readRecord(String name) throws Exception {
        // Passing false means reading never creates a store.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            // Only the first record in enumeration order is read. Its bytes are already held by
            // the stream, so closing the store in the finally block leaves them readable.
            return new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
        } finally {
            store.closeRecordStore();
        }
    }

    private void loadSettings() {
        // Record format: fourteen codes separated by thirteen '|', for example the Reset defaults
        // "0|1|0|2|0|0|0|0|0|1|1|0|1|0".
        String[] codes = new String[14];
        try {
            String record = readRecord(this.settingsStoreName).readUTF();
            int start = 0;
            for (int i = 0; i < 13; i++) {
                // With fewer than thirteen separators, indexOf returns -1 and substring throws,
                // which the catch handles.
                int end = record.indexOf('|', start);
                codes[i] = record.substring(start, end);
                start = end + 1;
            }
            // The last code runs to the end of the record.
            codes[13] = record.substring(start);
        } catch (Exception e) {
            // No store or no record: the codes stay "NA".
            return;
        }
        // The fields are set only after a full parse, so a record that fails to parse leaves every
        // code at "NA".
        this.languageCode = codes[0];
        this.logLengthCode = codes[1];
        this.boostModeCode = codes[2];
        this.intervalCode = codes[3];
        this.warnRamCode = codes[4];
        this.repairRamCode = codes[5];
        this.boostAtStartCode = codes[6];
        this.crashProtectCode = codes[7];
        this.cacheCode = codes[8];
        this.diskSwapCode = codes[9];
        this.criticalFilesCode = codes[10];
        this.removeUnusedCode = codes[11];
        this.disableTimestampsCode = codes[12];
        this.idleCode = codes[13];
        // The language is needed before SettingsForm parses the other codes.
        this.languageIndex = Integer.parseInt(this.languageCode);
    }

    private void loadLog() {
        try {
            // Reads the count, then that many time, value and type triples, in the order saveLog
            // writes them. With no store, the log starts empty.
            DataInputStream in = readRecord(this.logStoreName);
            for (int count = in.readInt(); count > 0; count--) {
                this.logTimes.addElement(in.readUTF());
                this.logValues.addElement(in.readUTF());
                this.logDetails.addElement(in.readUTF());
            }
        } catch (Exception e) {
            this.errorHandler.errorCode = 0;
        }
    }

    /**
     * Reads /text{language index}.txt, one UTF-8 text a line, in the order assigned below.
     */
    private void loadTexts() throws IOException {
        // The default language index 0 reads /text0.txt.
        Reader reader = new InputStreamReader(getClass().getResourceAsStream("/text" + this.languageIndex + ".txt"), "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        // Reads one char at a time, and each '\n' closes a text. A last line without a newline is
        // not collected, so the file needs at least 48 newline-terminated lines to fill t[47].
        for (int c = reader.read(); c != -1; c = reader.read()) {
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else {
                line.append((char)c);
            }
        }
        reader.close();
        String[] t = new String[lines.size()];
        lines.copyInto(t);
        this.textAbout = t[0];
        this.textBack = t[1];
        this.textVisit = t[2];
        this.textLinkError = t[3];
        this.textViewLog = t[4];
        this.textClear = t[5];
        this.textLogLengthZero = t[6];
        this.textNoLog = t[7];
        this.textRepairOnStart = t[8];
        this.textAutoRepair = t[9];
        this.textBoostRam = t[10];
        this.textLog = t[11];
        this.textRecoveredBy = t[12];
        this.textSettings = t[13];
        this.textSave = t[14];
        this.textReset = t[15];
        this.textMainSettings = t[16];
        this.textChooseLanguage = t[17];
        this.textLogLength = t[18];
        this.textZero = t[19];
        this.textFive = t[20];
        this.textTen = t[21];
        this.textRetryRepairs = t[22];
        this.textRepairInterval = t[23];
        this.textNever = t[24];
        this.textTenMin = t[25];
        this.textThirtyMin = t[26];
        this.textOneHour = t[27];
        this.textThreeHours = t[28];
        this.textWarnRamBelow = t[29];
        this.textFivePercent = t[30];
        this.textTenPercent = t[31];
        this.textFifteenPercent = t[32];
        this.textRepairRamBelow = t[33];
        this.textBoostOnStart = t[34];
        this.textYes = t[35];
        this.textNo = t[36];
        this.textCrashProtect = t[37];
        this.textAdvancedSettings = t[38];
        this.textLargeCache = t[39];
        this.textNoDiskSwap = t[40];
        this.textCriticalFiles = t[41];
        this.textRemoveUnused = t[42];
        this.textDisableTimestamps = t[43];
        this.textAutoRepairIdle = t[44];
        this.textSuccess = t[45];
        this.textRestartNotice = t[46];
        this.textSaveError = t[47];
    }
}
