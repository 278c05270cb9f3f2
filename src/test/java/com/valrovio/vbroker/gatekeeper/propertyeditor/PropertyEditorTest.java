/*
 * Drives the gatekeeper configuration editor end to end. makeDir gives each test a fresh temporary
 * directory, open writes gk.properties there and builds a PropertyEditor, and close disposes its
 * frame afterwards, so every test must call open. Handlers run through act, which pairs the event
 * thread with a daemon helper thread that polls for showing dialogs and answers them in order.
 * enter and click imitate typing and check-box clicks on top of act. Results are read back from
 * the frame's controls, from the static PropertyEditor.props through prop, or from disk through
 * load. The exit tests swap in a SecurityManager and an uncaught-exception handler, so that
 * System.exit becomes a recorded exception.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * One test per job of the configuration editor, run on a display (xvfb-run). Each starts the
 * editor on a file of its own and calls the frame's handlers on the event thread; a helper thread
 * answers the modal dialogs they open.
 */
public class PropertyEditorTest
{
    /**
     * A dialog the helper never finds leaves invokeAndWait blocked for good; the 60-second limit
     * turns that hang into a failed test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Fresh per test; the directories are never deleted.
     */
    File dir;
    /**
     * dir's path with a trailing separator, so d + "new.key" is the absolute path a file dialog in
     * dir is expected to yield.
     */
    String d;
    /**
     * Set by open and disposed in close; JUnit makes a new instance per test, so it starts null
     * each time.
     */
    PropertyEditorFrame f;

    @Before
    public void makeDir() throws Exception
    {
        dir = Files.createTempDirectory("editor").toFile();
        d = dir.getPath() + File.separator;
    }

    @After
    public void close() throws Exception
    {
        // Needs f set: a test that never reaches open would make this throw NullPointerException
        // and hide the real failure.
        EventQueue.invokeAndWait(() -> f.dispose());
    }

    File write(String name, String... lines) throws Exception
    {
        File file = new File(dir, name);
        try (FileWriter w = new FileWriter(file))
        {
            // Lines are joined with newlines plus a trailing one, e.g. ("x=1", "y=2") writes
            // "x=1\ny=2\n"; with no lines the file holds a single newline.
            w.write(String.join("\n", lines) + "\n");
        }
        return file;
    }

    void open(String... lines) throws Exception
    {
        // The file is always named gk.properties, which the tests rebuild with new File(dir,
        // "gk.properties") when they need it.
        f = new PropertyEditor(write("gk.properties", lines).getPath()).frame;
        // An empty invokeAndWait returns only after every event queued before it has run, so the
        // events the constructor queued are handled before a test reads the controls.
        EventQueue.invokeAndWait(() -> {});
    }

    static Properties load(File file) throws Exception
    {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file))
        {
            // Tests compare parsed values, not file text, so key order and escaping in the saved
            // file do not matter.
            p.load(in);
        }
        return p;
    }

    /**
     * Runs a handler on the event thread. Each modal dialog it opens gets the next answer: a
     * button label for a message box, "name=value" for a PropertyDialog, a file name (in the
     * directory the dialog opens in) for a file dialog. Returns the message or title of each.
     */
    static List<String> act(Runnable handler, String... answers) throws Exception
    {
        // Synchronized because the helper thread appends while the test thread reads after the
        // join.
        List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        Thread t = new Thread(() -> {
            for (String answer : answers)
            {
                // Shadows the field d only inside the helper.
                Dialog d = null;
                // The handler is blocked on the event thread inside the modal dialog's show, so
                // the helper polls every 50 ms until a dialog is showing; if several show at once,
                // the last one in getWindows order is taken.
                while (d == null)
                {
                    for (Window w : Window.getWindows())
                    {
                        if (w instanceof Dialog && w.isShowing()) d = (Dialog) w;
                    }
                    pause(50);
                }
                // Only this branch can take a null answer: the others call indexOf on it or post
                // an event whose source find returned as null.
                if (d instanceof FileDialog)
                {
                    seen.add(d.getTitle());
                    ((FileDialog) d).setFile(answer);
                    d.setVisible(false);
                }
                else if (d instanceof PropertyDialog)
                {
                    PropertyDialog p = (PropertyDialog) d;
                    seen.add(d.getTitle());
                    // Split at the first '=', so "custom_eq=c=d" gives name custom_eq and value
                    // c=d; an answer without '=' makes indexOf -1, and substring then throws.
                    p.NameText.setText(answer.substring(0, answer.indexOf('=')));
                    p.ValueText.setText(answer.substring(answer.indexOf('=') + 1));
                    // Posted rather than called, so the OK handler runs on the event thread inside
                    // the dialog's modal loop.
                    post(new ActionEvent(p.OKBtn, ActionEvent.ACTION_PERFORMED, "OK"));
                }
                else
                {
                    // A message box records its Label text, e.g. "Save changes?", then gets a
                    // posted click on the button labelled with the answer.
                    seen.add(text(d, Label.class));
                    post(new ActionEvent(find(d, answer), ActionEvent.ACTION_PERFORMED, answer));
                }
                while (d.isShowing()) pause(50);
            }
        });
        // A helper stuck waiting for a dialog that never opens must not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        EventQueue.invokeAndWait(handler);
        // Flushes the events queued by the last answer before the checks run.
        EventQueue.invokeAndWait(() -> {});
        // The join is capped at 5 s; if a dialog never opened, the helper is still waiting, and
        // the size check below reports it.
        t.join(5000);
        // Fails when fewer dialogs opened than answers were given; with zero answers it asserts
        // that the handler opened no dialog at all.
        assertEquals(answers.length, seen.size());
        return seen;
    }

    static void pause(long ms)
    {
        try
        {
            // Interruption is ignored; the sleep just ends early, and the callers' polling loops
            // go on.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }

    static void post(java.awt.AWTEvent e)
    {
        // Events go through the system queue, so they are dispatched on the event thread in
        // posting order, as real input would be.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    /** The texts of all components of a type under c, joined. */
    static String text(Container c, Class<?> type)
    {
        // Texts are concatenated with no separator, e.g. labels "A" and "B" give "AB"; an empty
        // container gives "".
        String s = "";
        for (Component k : c.getComponents())
        {
            // Every match that is not a Label is cast to JLabel, so type must be Label or JLabel.
            if (type.isInstance(k)) s += (k instanceof Label) ? ((Label) k).getText() : ((JLabel) k).getText();
            // Descends into every nested container, matched or not.
            if (k instanceof Container) s += text((Container) k, type);
        }
        return s;
    }

    static Button find(Container c, String label)
    {
        Button b = null;
        for (Component k : c.getComponents())
        {
            // The last matching button among siblings wins; the search stops descending once one
            // is found, and null means no button had that label.
            if (k instanceof Button && ((Button) k).getLabel().equals(label)) b = (Button) k;
            if (b == null && k instanceof Container) b = find((Container) k, label);
        }
        return b;
    }

    /**
     * Shows the field's tab, selects the field's text, types s over it key by key ('\b' is a
     * backspace) and presses Enter; returns what act returns.
     */
    List<String> enter(TextField field, String s, String... answers) throws Exception
    {
        // The field's parent must be the tab's component; selecting that tab makes the field
        // showing, so it can take the focus.
        EventQueue.invokeAndWait(() -> f.tabsetPanel1.setSelectedComponent(field.getParent()));
        EventQueue.invokeAndWait(() -> field.requestFocus());
        // Waits up to 40 × 50 ms = 2 s for focus; if it never comes, the keys go elsewhere and the
        // text check below fails.
        for (int i = 0; i < 40 && !field.isFocusOwner(); i++) pause(50);
        // With the old text selected, the first key typed replaces it rather than appending to it.
        EventQueue.invokeAndWait(() -> field.selectAll());
        for (char c : s.toCharArray())
        {
            // TextField edits on KEY_TYPED; the press and release make the sequence look like real
            // typing.
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            post(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, c));
            post(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            post(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, code, c));
        }
        EventQueue.invokeAndWait(() -> {});
        // Dropping '\b' matches the field only when backspaces come first, e.g. "\b" deletes the
        // selected text and leaves "".
        assertEquals(s.replace("\b", ""), field.getText());
        // Dispatched directly, so the field's action listeners (the Enter handling) run
        // synchronously inside act's handler.
        return act(() -> field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "")), answers);
    }

    /** The user clicks a check box. */
    static void click(java.awt.Checkbox box) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            // setState fires no item event, so the test flips the state itself and then dispatches
            // the event a user's click would produce.
            box.setState(!box.getState());
            // A CheckboxControl's processItemEvent writes the new state to its model before the
            // frame's item listeners run.
            box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    static String prop(String name)
    {
        // props is static and holds the edits as they are made, so tests can check them before
        // anything is saved.
        return PropertyEditor.props.getProperty(name);
    }

    @Test
    public void opensWithTheFilesValues() throws Exception
    {
        open("enable_callbacks=false", "log_level=debug", "exterior_port=16000", "interior_address=10.1.2.3",
            "http_content_type=.htm:text/html,.txt:text/plain");
        File file = new File(dir, "gk.properties");
        assertTrue(f.isShowing());
        assertEquals("Gatekeeper Configuration Manager (" + file.getPath() + ")", f.getTitle());
        String tabs = "";
        for (int i = 0; i < f.tabsetPanel1.getTabCount(); i++) tabs += f.tabsetPanel1.getTitleAt(i) + " ";
        assertEquals("General Exterior Interior SSL HTTP Properties ", tabs);
        assertTrue(f.GKImage.isShowing());
        assertFalse(f.enableCallbacksCheckbox.isChecked());
        assertEquals("debug", f.logLevelChoice.getSelectedItem());
        assertEquals("16000", f.exteriorPortText.getText());
        assertEquals("10.1.2.3", f.interiorAddressText.getText());
        // Two rows come from one comma-separated value.
        assertEquals(2, f.HTTPDContentTypeListbox.getItemCount());
    }

    @Test
    public void editsChangeTheProperties() throws Exception
    {
        open("exterior_port=15000", "enable_callbacks=true");
        // A valid port reaches the properties at once, with no save.
        enter(f.exteriorPortText, "16001");
        assertEquals("16001", prop("exterior_port"));
        // Each rejected entry opens one message box, answered OK; the returned list holds its
        // text.
        assertEquals("[Value must be Integer.]", enter(f.exteriorPortText, "abc", "OK").toString());
        // Integers are also range-checked: 70000 lies above 65535.
        assertEquals("[Value out of range. Valid Range:0..65535]", enter(f.exteriorPortText, "70000", "OK").toString());
        // Only three parts, so the dotted-address check rejects it.
        assertEquals("[Address numeric format is: nnn.nnn.nnn.nnn]", enter(f.interiorAddressText, "10.0.0", "OK").toString());
        assertTrue(f.interiorPortText.isEnabled());
        // Turning callbacks off disables the interior port field and stores "false".
        click(f.enableCallbacksCheckbox);
        assertFalse(f.interiorPortText.isEnabled());
        assertEquals("false", prop("enable_callbacks"));
    }

    @Test
    public void fileMenu() throws Exception
    {
        open("exterior_port=15000", "interior_address=10.0.0.1");
        File file = new File(dir, "gk.properties");
        enter(f.exteriorPortText, "16002");
        // Save asks first; only "Yes" writes the file.
        assertEquals("[Save changes?]", act(() -> f.menuFileSave_actionPerformed(null), "Yes").toString());
        assertEquals("16002", load(file).getProperty("exterior_port"));

        // Save As takes a name in the directory its dialog opens in, and the frame title then
        // follows the new file.
        act(() -> f.menuFileSaveAs_actionPerformed(null), "copy.properties");
        File copy = new File(dir, "copy.properties");
        assertEquals("16002", load(copy).getProperty("exterior_port"));
        assertEquals("Gatekeeper Configuration Manager (" + copy.getPath() + ")", f.getTitle());

        write("other.properties", "exterior_port=17000", "interior_address=10.2.2.2", "log_level=quiet");
        // Open replaces the control values with those of the chosen file.
        act(() -> f.menuFileOpen_actionPerformed(null), "other.properties");
        assertEquals("17000", f.exteriorPortText.getText());
        assertEquals("10.2.2.2", f.interiorAddressText.getText());
        assertEquals("quiet", f.logLevelChoice.getSelectedItem());

        // No answers, so New must open no dialog; it resets to defaults (port 15000, log level
        // normal, empty address) and drops the file name from the title.
        act(() -> f.menuFileNew_actionPerformed(null));
        assertEquals("", f.interiorAddressText.getText());
        assertEquals("15000", f.exteriorPortText.getText());
        assertEquals("normal", f.logLevelChoice.getSelectedItem());
        assertEquals("Gatekeeper Configuration Manager", f.getTitle());

        // Makes the data dirty, so Exit asks about saving.
        click(f.cloneConnectionCheckbox);
        SecurityManager sm = new SecurityManager()
        {
            // Granting everything keeps the test's own actions working, including
            // setSecurityManager(null) in the finally block, which the default policy would
            // refuse.
            public void checkPermission(Permission p)
            {
            }

            public void checkExit(int status)
            {
                // Turns System.exit into an exception, so the JVM survives; it escapes on the
                // event thread to the handler below.
                throw new SecurityException("exit " + status);
            }
        };
        List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // Records what escapes on the event thread instead of printing it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        System.setSecurityManager(sm);
        try
        {
            // Answering "No" to the save question goes straight to exit.
            assertEquals("[Data has changed, would you like to first perform a save?]",
                act(() -> f.menuFileExit.dispatchEvent(new ActionEvent(f.menuFileExit, ActionEvent.ACTION_PERFORMED, "Exit")), "No").toString());
        }
        finally
        {
            // Restored even when the assertion fails, so later tests run with normal exit and
            // exception handling.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(h);
        }
        // The first escaped exception carries exit status 0.
        assertEquals("exit 0", thrown.get(0).getMessage());
    }

    @Test
    public void saveRefusesAnInvertedForwardingRange() throws Exception
    {
        // Equal min and max pass; raising min to 6000 then inverts the range.
        open("interior_min_forwarding_port=5000", "interior_max_forwarding_port=5000");
        File file = new File(dir, "gk.properties");
        byte[] before = Files.readAllBytes(file.toPath());
        enter(f.interiorMinForwardingPortText, "6000");
        // Only one dialog answers this Save, so the range check comes before the "Save changes?"
        // question and ends the save.
        assertEquals("[Max Forwarding Port must be greater than Min Forwarding Port]",
            act(() -> f.menuFileSave_actionPerformed(null), "OK").toString());
        // The file on disk is byte-for-byte unchanged.
        assertEquals(new String(before), new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void listsAndBrowseButtons() throws Exception
    {
        open("http_content_type=.htm:text/html,.txt:text/plain", "custom_one=1", "enable_ssl_on_exterior=true",
            "ssl_certificate=" + d + "a.pem," + d + "b.pem", "ssl_private_key=" + d + "old.key",
            "ior_file_name=" + d + "old.ior", "log_file=" + d + "old.log");
        // Entered as name=value, stored as extension:type joined by commas.
        act(() -> f.HttpdNewButton_actionPerformed(null), ".xml=text/xml");
        assertEquals(".htm:text/html,.txt:text/plain,.xml:text/xml", prop("http_content_type"));
        // Modify and Remove act on the selected row; index 0 is .htm here.
        f.HTTPDContentTypeListbox.select(0);
        act(() -> f.HttpdModifyBtn_actionPerformed(null), ".html=text/html");
        assertEquals(".html:text/html,.txt:text/plain,.xml:text/xml", prop("http_content_type"));
        f.HTTPDContentTypeListbox.select(1);
        act(() -> f.HttpdRemoveBtn_actionPerformed(null));
        assertEquals(".html:text/html,.xml:text/xml", prop("http_content_type"));
        // Non-modal (false), so it is shown and typed into here without act.
        PropertyDialog typed = new PropertyDialog(f, "New HTTP Content Type", false, "Extension Type", "Value");
        // ':' and ',' are the separators inside http_content_type, so this filter keeps them out
        // of a typed name.
        typed.setCharFilter(":,");
        EventQueue.invokeAndWait(() -> typed.setVisible(true));
        EventQueue.invokeAndWait(() -> typed.NameText.requestFocus());
        for (int i = 0; i < 40 && !typed.NameText.isFocusOwner(); i++) pause(50);
        for (char c : "x:y".toCharArray())
        {
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            post(new KeyEvent(typed.NameText, KeyEvent.KEY_PRESSED, 0, 0, code, c));
            post(new KeyEvent(typed.NameText, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
        EventQueue.invokeAndWait(() -> typed.dispose());
        // The filtered characters are dropped as typed: "x:y" leaves "xy".
        assertEquals("xy", typed.NameText.getText());

        act(() -> f.PropertiesNewBtn_actionPerformed(null), "custom_two=2");
        assertEquals("2", prop("custom_two"));
        // Index 0 is custom_one, index 1 the custom_two just added.
        f.PropertiesListbox.select(0);
        act(() -> f.PropertiesModifyBtn_actionPerformed(null), "custom_one=11");
        assertEquals("11", prop("custom_one"));
        f.PropertiesListbox.select(1);
        act(() -> f.PropertiesRemoveBtn_actionPerformed(null));
        assertEquals(null, prop("custom_two"));

        f.sslCertificateText.select(0);
        // The chosen c.pem is stored as an absolute path in d and appended to the comma-separated
        // list.
        act(() -> f.sslCertificateAddButton_actionPerformed(null), "c.pem");
        assertEquals(d + "a.pem," + d + "b.pem," + d + "c.pem", prop("ssl_certificate"));
        // Removes b.pem, the middle entry.
        f.sslCertificateText.select(1);
        act(() -> f.sslCertificateRemoveButton_actionPerformed(null));
        assertEquals(d + "a.pem," + d + "c.pem", prop("ssl_certificate"));
        assertEquals(2, f.sslCertificateText.getItemCount());

        // The expected d + name relies on the file dialog starting in d, where the current values
        // point.
        act(() -> f.sslPrivateKeyBrowseButton_actionPerformed(null), "new.key");
        assertEquals(d + "new.key", prop("ssl_private_key"));
        act(() -> f.iorBrowseButton_actionPerformed(null), "new.ior");
        assertEquals(d + "new.ior", f.iorText.getText());
        assertEquals(d + "new.ior", prop("ior_file_name"));
        act(() -> f.LogFileBrowseBtn_actionPerformed(null), "new.log");
        assertEquals(d + "new.log", f.LogFileTextFldCtl.getText());
        assertEquals(d + "new.log", prop("log_file"));
    }

    @Test
    public void rowsWithOddValues() throws Exception
    {
        // The entry "odd" has no colon and yields no row, so two rows remain.
        open("custom_empty=", "custom_eq=a=b", "http_content_type=.htm:text/html,odd,.txt:text/plain");
        assertEquals(2, f.HTTPDContentTypeListbox.getItemCount());
        f.PropertiesListbox.select(0);
        // Removing custom_empty from index 0 leaves custom_eq at index 0.
        act(() -> f.PropertiesRemoveBtn_actionPerformed(null));
        assertEquals(null, prop("custom_empty"));
        f.PropertiesListbox.select(0);
        // Values may contain '=': only the first one splits name from value.
        act(() -> f.PropertiesModifyBtn_actionPerformed(null), "custom_eq=c=d");
        assertEquals("c=d", prop("custom_eq"));
        act(() -> f.PropertiesNewBtn_actionPerformed(null), "custom_new=x=y");
        assertEquals("x=y", prop("custom_new"));

        WritableGenericPropertiesModel g = f.genericModel;
        // Setting a row with the same name changes only the value.
        EventQueue.invokeAndWait(() -> g.set(0, "custom_eq=e"));
        assertEquals("e", prop("custom_eq"));
        // A new name renames: the old key is removed and the new one added.
        EventQueue.invokeAndWait(() -> g.set(0, "custom_renamed=e"));
        assertEquals(null, prop("custom_eq"));
        assertEquals("e", prop("custom_renamed"));
        // removeAll clears every generic property as well as the rows.
        EventQueue.invokeAndWait(() -> g.removeAll());
        assertEquals(null, prop("custom_new"));
        assertEquals(0, g.getCount());

        WriteableOrderedSetPropertiesModel h = (WriteableOrderedSetPropertiesModel) f.HTTPDContentTypeListbox.getModel();
        EventQueue.invokeAndWait(() -> h.set(0, ".htm:text/plain"));
        // Replacing a row rewrites the whole value from the rows, so the dropped "odd" entry is
        // gone too.
        assertEquals(".htm:text/plain,.txt:text/plain", prop("http_content_type"));
        EventQueue.invokeAndWait(() -> h.set(0, ".html:text/html"));
        assertEquals(".html:text/html,.txt:text/plain", prop("http_content_type"));

        WritableIntMinMaxPropertiesModel m = new WritableIntMinMaxPropertiesModel("interior_min_forwarding_port", 1, 10, null, false);
        // With range 1..10, 42 is stored as the maximum, 10.
        m.set("42");
        assertEquals("10", prop("interior_min_forwarding_port"));
        // 0 lies below the minimum 1, so it is invalid.
        assertFalse(m.isDataValid("0", new StringBuffer()));
    }

    @Test
    public void unsavedChangesOutliveCancelledDialogs() throws Exception
    {
        open("exterior_port=15000");
        File file = new File(dir, "gk.properties");
        click(f.cloneConnectionCheckbox);
        // A null answer leaves the Save As dialog with no file, and the data stays dirty.
        act(() -> f.menuFileSaveAs_actionPerformed(null), (String) null);
        assertTrue(f.hasDataChanged);
        // "No" to the save question, then no file chosen in Open: still dirty.
        act(() -> f.menuFileOpen_actionPerformed(null), "No", null);
        assertTrue(f.hasDataChanged);

        List<String> saved = Collections.synchronizedList(new ArrayList<String>());
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission p)
            {
            }

            public void checkExit(int status)
            {
                try
                {
                    // Reads the file at the moment of exit, so it shows what the "Yes" answers
                    // saved before System.exit.
                    saved.add(load(file).getProperty("enable_clone_connection"));
                }
                catch (Exception e)
                {
                }
                throw new SecurityException("exit " + status);
            }
        });
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // The exit exception is expected and is dropped silently.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {});
        try
        {
            // Two "Yes" answers: one to the save question on exit, one to a second dialog before
            // the exit.
            act(() -> f.menuFileExit.dispatchEvent(new ActionEvent(f.menuFileExit, ActionEvent.ACTION_PERFORMED, "Exit")), "Yes", "Yes");
        }
        finally
        {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(h);
        }
        // One exit was seen, after the clone-connection change had been saved as "true".
        assertEquals("[true]", saved.toString());

        act(() -> f.menuFileNew_actionPerformed(null));
        click(f.cloneConnectionCheckbox);
        // With no file after New, Save shows one dialog, answered null, and nothing is saved.
        act(() -> f.menuFileSave_actionPerformed(null), (String) null);
        assertTrue(f.hasDataChanged);
        // "Yes" to saving first, then two dialogs left with no file: still dirty.
        act(() -> f.menuFileOpen_actionPerformed(null), "Yes", null, null);
        assertTrue(f.hasDataChanged);
    }

    @Test
    public void aboutBoxStatusBarAndDiagram() throws Exception
    {
        open("exterior_address=10.0.0.1", "exterior_proxy_address=10.9.9.9", "disable_http_service=true",
            "enable_clone_connection=false", "enable_callbacks=true");
        // Given no answers, act needs the about box not to block the handler; the box is then
        // looked up among the showing windows.
        act(() -> f.helpAbout_actionPerformed(null));
        PropertyEditorFrame_JAboutBox about = null;
        for (Window w : Window.getWindows())
        {
            if (w instanceof PropertyEditorFrame_JAboutBox && w.isShowing()) about = (PropertyEditorFrame_JAboutBox) w;
        }
        assertEquals("About Gatekeeper Configuration Manager", about.getTitle());
        assertTrue(text(about.getContentPane(), JLabel.class).startsWith("Gatekeeper Configuration Manager"));
        // Closes the about box so it does not stay open into the next test.
        about.button1.doClick();

        BufferedImage img = new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB);
        // Painted into an off-screen image, so pixels can be read back without a screen capture.
        EventQueue.invokeAndWait(() -> f.GKImage.paint(img.getGraphics()));
        // lights 10x10: red at y 169, green at y 179; the exterior plate at (160, 42)
        assertEquals(0xff0000, img.getRGB(221, 173) & 0xffffff);
        assertEquals(0xff0000, img.getRGB(299, 173) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(370, 183) & 0xffffff);
        assertTrue((img.getRGB(180, 100) & 0xffffff) != 0xffffff);
        assertEquals(0xffffff, img.getRGB(478, 100) & 0xffffff);

        // A mouse move over the diagram puts the name of the area under the pointer into the
        // status bar.
        EventQueue.invokeAndWait(() -> f.GKImage.dispatchEvent(new MouseEvent(f.GKImage, MouseEvent.MOUSE_MOVED, 0, 0, 220, 30, 0, false)));
        assertEquals("Exterior Address", f.statusBar.getText());

        // Flipping these two options and clearing the proxy address changes the lights and the
        // plate, so the diagram is painted again and the same pixels are checked.
        click(f.HTTPServiceDisableCheckbox);
        click(f.cloneConnectionCheckbox);
        enter(f.exteriorProxyAddressText, "\b");
        EventQueue.invokeAndWait(() -> f.GKImage.paint(img.getGraphics()));
        assertEquals(0x00ff00, img.getRGB(221, 183) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(299, 183) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(180, 100) & 0xffffff);
    }
}
