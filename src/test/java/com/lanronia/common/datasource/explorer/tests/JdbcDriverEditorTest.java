/*
 * Tests the JDBC driver editor that the Drivers... button on the generic JDBC page opens. Setup
 * copies the PostgreSQL driver jar that the plug-in embeds to a temporary file and opens the
 * registration wizard on the JDBC page; teardown closes the wizard, removes the driver named NAME
 * and deletes the jar. Because the editor's Add... and Scan... work through a native file dialog,
 * addJar and hasDrivers call the editor's private methods by reflection, and handlesOnJar counts
 * open handles to show that the jar is closed after scanning.
 */
package com.lanronia.common.datasource.explorer.tests;

import static com.lanronia.common.datasource.explorer.tests.TestSupport.answer;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.field;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.press;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.text;
import static com.lanronia.common.datasource.explorer.tests.TestSupport.whenDialogOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.common.datasource.explorer.ui.wizards.registration.DatasourceRegistrationWizard;
import com.lanronia.common.datasource.explorer.ui.wizards.registration.ETJDBCDriverEditorDialog;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.JdbcDriver;
import com.lanronia.dbconnection.manager.JdbcDriverManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The JDBC driver editor opened from the generic JDBC page. */
public class JdbcDriverEditorTest {

	/**
	 * Name of the driver the tests create; teardown removes the driver registered under it.
	 */
	private static final String NAME = "Test PostgreSQL Driver";

	private WizardDialog dialog;
	private IWizardPage jdbcPage;
	private File jar;

	@Before
	public void openJdbcPage() throws Exception {
		// a real driver jar: the PostgreSQL driver the plug-in embeds, copied out
		URL entry = Platform.getBundle("com.lanronia.common.datasource.explorer").findEntries("lib", "postgresql*.jar", false).nextElement();
		// A real file is needed: the editor keeps File archives, and handlesOnJar compares
		// canonical paths.
		jar = File.createTempFile("driver", ".jar");
		try (InputStream in = entry.openStream()) {
			Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		DatasourceRegistrationWizard wizard = new DatasourceRegistrationWizard(EnumServerType.JDBC);
		dialog = new WizardDialog(TestSupport.workbenchShell(), wizard);
		TestSupport.open(dialog);
		jdbcPage = TestSupport.chooseDbms(dialog, wizard, EnumServerType.JDBC);
	}

	@After
	public void cleanUp() {
		dialog.close();
		JdbcDriverManager drivers = TestSupport.serverManager().getJdbcDriverManager();
		drivers.remove(drivers.get(NAME));
		jar.delete();
	}

	/**
	 * What the editor's Add... button does once its native file dialog returned the jar: the jar joins
	 * the driver's archives, the archives table is refreshed and the driver classes are looked up, and
	 * an empty URL template is filled from the class.
	 */
	private void addJar(Shell editorShell) {
		try {
			Object editor = editorShell.getData();
			Field archives = editor.getClass().getDeclaredField("driverArchives");
			archives.setAccessible(true);
			((Collection<File>) archives.get(editor)).add(jar);
			call(editor, "refreshArchivesTable");
			// The whole archives collection is passed, so the lookup sees every jar, not only the
			// new one.
			call(editor, "addPossibleDriverNames", archives.get(editor));
			// Only an empty template is filled, so a template already typed in is kept.
			if (text(editorShell, "URL template:").getText().isEmpty()) {
				call(editor, "updateUrlTemplate");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** What the editor's Scan... asks of each file it finds: whether it holds a driver class. */
	private boolean hasDrivers(Shell editorShell) {
		try {
			Object editor = editorShell.getData();
			Method method = editor.getClass().getDeclaredMethod("hasDrivers", String.class);
			method.setAccessible(true);
			// hasDrivers takes the jar's path as text and answers a boxed Boolean, which is
			// unboxed here.
			return (Boolean) method.invoke(editor, jar.getPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** How many handles this process holds open on the jar, as Linux lists them in /proc/self/fd. */
	private long handlesOnJar() {
		try {
			long count = 0;
			// Each entry in /proc/self/fd is a link to an open file, and getCanonicalPath follows
			// it, so an equal path means a handle on the jar. Without /proc, listFiles answers
			// null and the loop throws, which is rethrown unchecked.
			for (File handle : new File("/proc/self/fd").listFiles()) {
				if (handle.getCanonicalPath().equals(jar.getCanonicalPath())) {
					count++;
				}
			}
			return count;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * With no arguments the method is looked up without parameters; otherwise it must take exactly
	 * one Collection, the only other shape the tests call.
	 */
	private static void call(Object target, String name, Object... args) throws Exception {
		Method method = args.length == 0 ? target.getClass().getDeclaredMethod(name)
				: target.getClass().getDeclaredMethod(name, Collection.class);
		method.setAccessible(true);
		method.invoke(target, args);
	}

	@Test
	public void newDriverWithJarGetsItsClassAndTemplateAndIsKeptAcrossRestarts() throws Exception {
		// The lambda cannot assign locals, so values read inside the editor go into this array and
		// are checked after the editor closes.
		final String[] seen = new String[2];
		TestSupport.Driven driven = whenDialogOpens(editor -> {
			press(editor, "New");
			text(editor, "Name:").setText(NAME);
			addJar(editor);
			assertTrue(hasDrivers(editor));
			// Checked right after hasDrivers: looking for classes in the jar must not leave it
			// open.
			assertEquals("looking for driver classes leaves the jar closed", 0, handlesOnJar());
			seen[0] = ((Combo) field(editor, "Driver class:")).getText();
			seen[1] = text(editor, "URL template:").getText();
			press(editor, "OK");
		});
		press(jdbcPage.getControl(), "Drivers...");
		driven.check();

		assertEquals("org.postgresql.Driver", seen[0]);
		assertEquals("jdbc:postgresql://<HOST>:<PORT>/<DATABASE>", seen[1]);
		// After OK, the JDBC page's combo shows the driver just created.
		assertEquals("the page takes the new driver", NAME, ((Combo) field(jdbcPage.getControl(), "JDBC driver:")).getText());

		// A new manager reads the stored catalog, so the driver's class, jar URL and template all
		// come back from storage.
		JdbcDriver reread = TestSupport.rereadCatalog().getJdbcDriverManager().get(NAME);
		assertNotNull("kept in the catalog", reread);
		assertEquals("org.postgresql.Driver", reread.getClassName());
		assertEquals(EnumServerType.JDBC, reread.getServerType());
		assertEquals(Collections.singletonList(jar.toURI().toURL()), reread.getJars());
		assertEquals("jdbc:postgresql://<HOST>:<PORT>/<DATABASE>", reread.getUrlTemplate());
		// A version string comes back only once the class has loaded from the stored jar.
		assertNotNull("its class loads", reread.getVersionString());
	}

	@Test
	public void driverWithoutClassOrWithATakenNameIsNotSaved() throws Exception {
		final String[] questions = new String[2];
		TestSupport.Driven driven = whenDialogOpens(editor -> {
			press(editor, "New");
			// OK on a new driver with no class asks whether to discard; answering No keeps the
			// editor open for the next steps.
			TestSupport.Driven no = answer("No");
			press(editor, "OK");
			questions[0] = no.check().toString();
			// This name belongs to a driver that already exists, so even with a class found in the
			// jar, OK asks again; answering Yes discards the new driver.
			text(editor, "Name:").setText("PostgreSQL Generic JDBC Driver");
			addJar(editor);
			TestSupport.Driven yes = answer("Yes");
			press(editor, "OK");
			questions[1] = yes.check().toString();
		});
		press(jdbcPage.getControl(), "Drivers...");
		driven.check();

		assertTrue(questions[0], questions[0].contains("The driver class is empty. Discard your changes?"));
		assertTrue(questions[1], questions[1].contains("A driver with this name already exists. Discard your changes?"));
		// Neither attempt added a user driver.
		assertEquals(0, TestSupport.serverManager().getJdbcDriverManager().getUserDrivers().size());
	}

	@Test
	public void driverNameSetBeforeCreateIsSelected() {
		// Built directly instead of from the page; the name given before create() is in the Name
		// field once the controls exist.
		ETJDBCDriverEditorDialog editor = new ETJDBCDriverEditorDialog(TestSupport.workbenchShell(), EnumServerType.JDBC);
		editor.setDriverName("MariaDB Generic JDBC Driver");
		editor.create();
		try {
			assertEquals("MariaDB Generic JDBC Driver", text(editor.getShell(), "Name:").getText());
		} finally {
			// Closed in finally so that a failed assertion does not leave the shell open.
			editor.close();
		}
	}
}
