/*
 * Drives the MIDlet end to end in headless MicroEmulator. Helpers start or restart it, fire list
 * selections and commands through the emulator's display access as a device would, and poll until
 * the expected screen is current. A restart keeps the in-memory record stores, so a test can save
 * settings or log entries, restart, and check what startApp read back. The tests cover menu
 * navigation, the settings sections, storing and resetting settings, language texts, the About
 * links and their failure path, and how boosts fill, trim, persist and clear the log.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/** Runs the app in Headless MicroEmulator, with a new in-memory record store for each test. */
public class MemupTest {

    private static memup start() {
        // The --rms memory option keeps the record stores in memory, and the last argument is the
        // MIDlet class to run.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.memup"});
        return started();
    }

    /** Destroys the running midlet and starts a new one in the same emulator and record stores. */
    private static memup restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits for the new instance's main menu, as start does.
        return started();
    }

    private static memup started() {
        memup m = (memup) MIDletBridge.getCurrentMIDlet();
        // Waiting for a List also waits out the start boost's two-second alert, which is on by
        // default and comes before the menu.
        shown(m, List.class);
        return m;
    }

    private static <T> T shown(memup m, Class<T> type) {
        // Polls every 50 ms, up to 100 times (about 5 s), because screens change after alert
        // timeouts and from other threads.
        for (int i = 0; i < 100 && !type.isInstance(m.display.getCurrent()); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On failure, the message names the screen that is current instead.
        assertTrue("shows " + m.display.getCurrent(), type.isInstance(m.display.getCurrent()));
        return type.cast(m.display.getCurrent());
    }

    private static void choose(memup m, int entry) {
        m.mainMenu.setSelectedIndex(entry, true);
        // Sent through the display access so that memup.commandAction receives it as an implicit
        // list selection.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, m.mainMenu);
    }

    /** Chooses the command with this label, as the phone does. */
    private static void press(Displayable d, String label) throws Exception {
        // getCommands is not accessible from here, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            // Labels must match exactly, and the first matching command is the one fired.
            if (((Command) c).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label);
    }

    private static ChoiceGroup group(Form f, String label) {
        for (int i = 0; i < f.size(); i++) {
            if (label.equals(f.get(i).getLabel())) {
                // The cast fails if the item with this label is not a ChoiceGroup.
                return (ChoiceGroup) f.get(i);
            }
        }
        throw new AssertionError("not shown: " + label);
    }

    /** Opens the main or advanced section of Settings, as checking its box does. */
    private static SettingsForm open(SettingsForm f, boolean advanced) {
        // The main checkbox is item 1. The advanced checkbox is always the last item, both in its
        // closed place and after the main groups.
        ChoiceGroup box = (ChoiceGroup) f.get(advanced ? f.size() - 1 : 1);
        if (!box.isSelected(0)) {
            box.setSelectedIndex(0, true);
            // Selecting in code does not notify the ItemStateListener, so the form's handler is
            // called by hand.
            f.itemStateChanged(box);
        }
        return f;
    }

    private static void pick(SettingsForm f, boolean advanced, String label, int choice) {
        // Opening one section closes the other, yet settingsSaveIsReadBackOnRestart expects
        // choices made there to be stored by the next save.
        group(open(f, advanced), label).setSelectedIndex(choice, true);
    }

    private static SettingsForm settings(memup m) {
        choose(m, 2);
        return shown(m, SettingsForm.class);
    }

    private static void save(memup m, SettingsForm f) throws Exception {
        press(f, m.textSave);
        // Saving ends on the main menu.
        shown(m, List.class);
    }

    /** Picks one entry in Settings and saves it. */
    private static void saveSetting(memup m, boolean advanced, String label, int choice) throws Exception {
        SettingsForm f = settings(m);
        pick(f, advanced, label, choice);
        save(m, f);
    }

    private static String historyText(memup m, int item) {
        choose(m, 1);
        // Item 0 is the newest entry, as the boost tests check.
        return ((StringItem) shown(m, HistoryForm.class).get(item)).getText();
    }

    @Test
    public void startShowsMenuBackReturnsAndExitEnds() throws Exception {
        memup m = start();
        // Four entries: boost, log, settings, about.
        assertEquals(4, m.mainMenu.size());
        assertEquals(m.textAbout, m.mainMenu.getString(3));
        Class<?>[] screens = {HistoryForm.class, SettingsForm.class, AboutForm.class};
        // Entry n opens screens[n - 1], and Back from each one must return to the menu.
        for (int entry = 1; entry <= 3; entry++) {
            choose(m, entry);
            press((Displayable) shown(m, screens[entry - 1]), m.textBack);
            shown(m, List.class);
        }
        press(m.mainMenu, "Exit");
        // After Exit, the bridge no longer holds a memup.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof memup);
    }

    @Test
    public void settingsCheckboxesShowAndHideTheirGroups() {
        memup m = start();
        SettingsForm f = settings(m);
        ChoiceGroup main = (ChoiceGroup) f.get(1);
        ChoiceGroup advanced = (ChoiceGroup) f.get(2);
        // When closed, the form has three items, with the main checkbox at 1 and the advanced
        // checkbox at 2.
        assertEquals(3, f.size());
        advanced.setSelectedIndex(0, true);
        f.itemStateChanged(advanced);
        // The advanced section adds six groups, at 3 to 8.
        assertEquals(9, f.size());
        assertEquals(m.textLargeCache, f.get(3).getLabel());
        assertEquals(m.textAutoRepairIdle, f.get(8).getLabel());
        // Opening the main section closes the advanced one and moves its checkbox last.
        main.setSelectedIndex(0, true);
        f.itemStateChanged(main);
        // The main section adds eight groups, at 2 to 9, so the advanced checkbox ends up at 10.
        assertEquals(11, f.size());
        assertEquals(m.textChooseLanguage, f.get(2).getLabel());
        assertSame(advanced, f.get(10));
        assertFalse(advanced.isSelected(0));
        // Opening the advanced section closes the main one.
        advanced.setSelectedIndex(0, true);
        f.itemStateChanged(advanced);
        // Closing the main section puts the advanced checkbox back at 2, with its six groups after
        // it.
        assertEquals(9, f.size());
        assertFalse(main.isSelected(0));
        assertSame(advanced, f.get(2));
        advanced.setSelectedIndex(0, false);
        f.itemStateChanged(advanced);
        // Unchecking closes the section and leaves the three base items.
        assertEquals(3, f.size());
    }

    @Test
    public void settingsSaveIsReadBackOnRestart() throws Exception {
        memup m = start();
        // No stored record: codes stay "NA" and the form shows its defaults.
        assertEquals("NA", m.logLengthCode);
        assertEquals("NA", m.diskSwapCode);
        SettingsForm f = settings(m);
        // Index 4 of the repair interval group means 180 minutes and is stored as code "4".
        pick(f, false, m.textRepairInterval, 4);
        // Before any save, the log length group shows the default index 1.
        assertEquals(1, group(f, m.textLogLength).getSelectedIndex());
        group(f, m.textLogLength).setSelectedIndex(2, true);
        pick(f, true, m.textNoDiskSwap, 0);
        save(m, f);

        memup again = restart();
        // Each code is the selected index as a string. Untouched groups store their defaults, as
        // disableTimestampsCode "1" shows.
        assertEquals("2", again.logLengthCode);
        assertEquals("4", again.intervalCode);
        assertEquals("0", again.diskSwapCode);
        assertEquals("1", again.disableTimestampsCode);
        // LOG_LENGTHS[2] is 10.
        assertEquals(10, again.logLength);
        assertEquals(0, again.diskSwapIndex);
        f = settings(again);
        // Reopening each section shows the stored choices.
        assertEquals(2, group(open(f, false), again.textLogLength).getSelectedIndex());
        assertEquals(4, group(f, again.textRepairInterval).getSelectedIndex());
        assertEquals(0, group(open(f, true), again.textNoDiskSwap).getSelectedIndex());
        assertEquals(1, group(f, again.textDisableTimestamps).getSelectedIndex());
    }

    @Test
    public void settingsResetStoresTheDefaults() throws Exception {
        memup m = start();
        press(settings(m), m.textReset);
        shown(m, List.class);
        RecordStore store = RecordStore.openRecordStore(m.settingsStoreName, false);
        assertEquals(1, store.getNumRecords());
        byte[] record = store.enumerateRecords(null, null, false).nextRecord();
        store.closeRecordStore();
        // The fourteen codes in saveSettings order match memup's index field defaults, for example
        // log length 1, interval 2 and disk swap 1.
        assertEquals("0|1|0|2|0|0|0|0|0|1|1|0|1|0", new DataInputStream(new ByteArrayInputStream(record)).readUTF());
    }

    @Test
    public void savedLanguageGivesItsTextsOnRestart() throws Exception {
        memup m = start();
        assertEquals("Kembali", m.textBack);
        // Saves language index 1, so the restart reads /text1.txt.
        saveSetting(m, false, m.textChooseLanguage, 1);
        memup again = restart();
        assertEquals("Zurück", again.textBack);
        // The menu is built from the loaded texts, so its first entry changes too.
        assertEquals("RAM beschleunigen", again.mainMenu.getString(0));
    }

    @Test
    public void aboutLinksGoToPlatformRequestAndFailuresShowTheError() throws Exception {
        memup m = start();
        choose(m, 3);
        AboutForm about = shown(m, AboutForm.class);
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final ArrayList<String> urls = new ArrayList<String>();
        final boolean[] fail = {false};
        // Wraps the real emulator and passes every call through, except platformRequest, which
        // records the URL and can be made to fail.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return real.getRecordStoreManager(); }
            public Launcher getLauncher() { return real.getLauncher(); }
            public String getAppProperty(String key) { return real.getAppProperty(key); }
            public InputStream getResourceAsStream(String name) { return real.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { real.notifyDestroyed(c); }
            public void destroyMIDletContext(MIDletContext c) { real.destroyMIDletContext(c); }
            public int checkPermission(String permission) { return real.checkPermission(permission); }
            public boolean platformRequest(String url) {
                urls.add(url);
                if (fail[0]) {
                    // ConnectionNotFoundException is a checked exception, so raise throws it
                    // without a throws clause.
                    MemupTest.<RuntimeException>raise(new ConnectionNotFoundException());
                }
                // Returning false tells the MIDlet it need not exit before the request runs.
                return false;
            }
        });
        try {
            press(about, "Cek update");
            press(about, m.textVisit);
            press(about, "Free Resources");
            // Each About command requests one fixed link, in the order pressed.
            assertEquals(Arrays.asList("http://harunyahya.com/indo/site/kehidupan/materi.html",
                    "http://www.vendor.example", "http://blog.vendor.example"), urls);
            fail[0] = true;
            press(about, m.textVisit);
            // A failing request shows the error form with errorCode 1 and the link error text as
            // item 1, after the image.
            ErrorForm error = shown(m, ErrorForm.class);
            assertEquals(1, error.errorCode);
            assertEquals(m.textLinkError, ((StringItem) error.get(1)).getText());
            press(error, m.textBack);
            shown(m, List.class);
        } finally {
            // Restores the real emulator so later tests use it.
            MIDletBridge.setMicroEmulator(real);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable t) throws T {
        // The cast is unchecked and erased, so the throwable leaves unchanged. The caller picks
        // RuntimeException for T, so no throws clause is needed.
        throw (T) t;
    }

    @Test
    public void boostRamLogsManualEntriesNewestFirst() throws Exception {
        memup m = start();
        choose(m, 0);
        // The first boost shows the success alert before returning to the menu.
        assertEquals(m.textSuccess, shown(m, Alert.class).getTitle());
        shown(m, List.class);
        choose(m, 0);
        shown(m, List.class);
        // Boost on start is on by default, so the start entry comes first.
        assertEquals(Arrays.asList("type_start", "type_manual", "type_manual"), m.logDetails);
        String value = (String) m.logValues.lastElement();
        assertTrue(Long.parseLong(value) >= 0);
        assertTrue(((String) m.logTimes.lastElement()).matches("\\d{8}T\\d\\d:\\d\\d"));
        String time = (String) m.logTimes.lastElement();
        // History shows a stored time as hour:minute, then year/month/day, rebuilt here from the
        // stored digits.
        String when = time.substring(9) + ", " + time.substring(0, 4) + "/" + time.substring(4, 6) + "/" + time.substring(6, 8);
        assertEquals(when + ": " + memup.formatNumber(value) + " B " + m.textRecoveredBy + " " + m.textBoostRam + "\n",
                historyText(m, 0));
        HistoryForm history = (HistoryForm) m.display.getCurrent();
        // Item 2 is the oldest entry, the start boost.
        assertTrue(((StringItem) history.get(2)).getText().endsWith(m.textRepairOnStart + "\n"));
        // Seven digits get two commas, and three digits get none.
        assertEquals("1,234,567", memup.formatNumber("1234567"));
        assertEquals("123", memup.formatNumber("123"));
    }

    @Test
    public void boostOnStartAndRepairIntervalAddTheirEntries() throws Exception {
        memup m = start();
        assertEquals(Arrays.asList("type_start"), m.logDetails);
        // Runs the scheduled task at once instead of waiting the default 30 minutes.
        m.autoBoost.run();
        assertEquals("type_auto", m.logDetails.lastElement());
        SettingsForm f = settings(m);
        // Sets boost on start to No (index 1), and the next pick sets the repair interval to Never
        // (index 0).
        pick(f, false, m.textBoostOnStart, 1);
        pick(f, false, m.textRepairInterval, 0);
        save(m, f);
        memup again = restart();
        // With no start boost on restart, the log is only what was stored, and no timer task is
        // made.
        assertEquals(Arrays.asList("type_start", "type_auto"), again.logDetails);
        assertNull(again.autoBoost);
    }

    @Test
    public void logKeepsTheNewestLogLengthEntries() throws Exception {
        memup m = start();
        for (int i = 0; i < 5; i++) {
            // Each manual boost trims the log to the default 5 entries, so the fifth one pushes
            // out the start entry: 1 start plus 5 manual is 6, and 5 are kept.
            choose(m, 0);
        }
        shown(m, List.class);
        assertEquals(5, m.logDetails.size());
        assertFalse(m.logDetails.contains("type_start"));
        // Log length 0: the start boost on restart trims everything and stores an empty log.
        saveSetting(m, false, m.textLogLength, 0);
        memup again = restart();
        assertEquals(0, again.logDetails.size());
        // With length 0, the history shows the zero-length text.
        assertEquals(again.textLogLengthZero, historyText(again, 0));
    }

    @Test
    public void logSurvivesRestartAndClearEmptiesIt() throws Exception {
        memup m = start();
        // Turning off boost on start keeps restarts from adding entries.
        saveSetting(m, false, m.textBoostOnStart, 1);
        choose(m, 0);
        shown(m, List.class);
        memup again = restart();
        // Vectors compare element by element, so the stored log must match what was in memory.
        assertEquals(m.logTimes, again.logTimes);
        assertEquals(m.logValues, again.logValues);
        assertEquals(Arrays.asList("type_start", "type_manual"), again.logDetails);
        choose(again, 1);
        HistoryForm history = shown(again, HistoryForm.class);
        // Clear empties the shown log and, as the final restart checks, the stored one.
        press(history, again.textClear);
        assertEquals(again.textNoLog, ((StringItem) history.get(0)).getText());
        assertEquals(0, restart().logTimes.size());
    }

    @Test
    public void disabledTimestampsStoreAndShowNA() throws Exception {
        memup m = start();
        // Index 0 of disable timestamps is Yes, so the start boost after restart logs the time
        // "NA".
        saveSetting(m, true, m.textDisableTimestamps, 0);
        memup again = restart();
        assertEquals("NA", again.logTimes.lastElement());
        // History prints "NA" in place of the formatted time.
        assertTrue(historyText(again, 0).startsWith("NA: "));
    }
}
