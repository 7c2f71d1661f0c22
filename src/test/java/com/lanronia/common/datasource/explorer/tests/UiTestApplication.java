/*
 * Starts the IDE workbench application named in the extension registry and registers itself as the
 * workbench's test harness, so the workbench calls runTests once it is up. runTests passes the
 * JUnit run to the testable object, and runJUnit's result is stored in exitCode, which start
 * returns after the workbench closes. runJUnit takes its classes from the uitest.classes property
 * or by scanning the bundle for classes ending in Test, then prints one line per test, a trace per
 * failure and a summary.
 */
package com.lanronia.common.datasource.explorer.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the real IDE application (org.eclipse.ui.ide.workbench) and, once the workbench is up,
 * runs the JUnit 4 classes of this bundle on the UI thread (like PDE's UITestApplication).
 * Ends with the line "N passed, N failed" and returns exit code 0 or 1.
 */
public class UiTestApplication implements IApplication, ITestHarness {
    private static final String WRAPPED_APP = "org.eclipse.ui.ide.workbench";
    private TestableObject testable;
    /**
     * Starts at 1 so that a workbench that closes without ever calling runTests still reports
     * failure. It is written inside the runnable given to runTest and read in start, and volatile
     * keeps that write visible across threads.
     */
    private volatile int exitCode = 1;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // Takes the application extension's first configuration element and its first run child,
        // then builds the class named by that element's class attribute.
        IExtension ext = Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, WRAPPED_APP);
        IConfigurationElement run = ext.getConfigurationElements()[0].getChildren("run")[0];
        IApplication app = (IApplication) run.createExecutableExtension("class");
        // The harness must be set before app.start, because app.start blocks until the workbench
        // shuts down.
        testable = PlatformUI.getTestableObject();
        testable.setTestHarness(this);
        Object result = app.start(context);
        System.out.println("[uitest] workbench returned " + result + ", exit code " + exitCode);
        // The workbench's own return value is only logged; the test outcome decides the exit code.
        return Integer.valueOf(exitCode);
    }

    @Override
    public void stop() { }

    @Override
    public void runTests() {
        testable.testingStarting();
        // A Throwable from class loading or from JUnit itself gives 2, which keeps it apart from 1
        // for failed or missing tests.
        testable.runTest(() -> {
            try {
                exitCode = runJUnit();
            } catch (Throwable t) {
                t.printStackTrace();
                exitCode = 2;
            }
        });
        testable.testingFinished();
    }

    private int runJUnit() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        // A comma-separated list of fully qualified names, trimmed one by one, such as "a.FooTest,
        // a.BarTest"; when it is set, no scan happens.
        String only = System.getProperty("uitest.classes");
        if (only != null && !only.isBlank()) {
            for (String c : only.split(",")) classes.add(bundle.loadClass(c.trim()));
        } else {
            // Searches the bundle recursively from its root; findEntries can return null, and the
            // loop condition allows for that.
            Enumeration<URL> e = bundle.findEntries("/", "*Test.class", true);
            while (e != null && e.hasMoreElements()) {
                String p = e.nextElement().getPath();
                // Skips nested classes whose names end in Test, for example Outer$InnerTest.class.
                if (p.contains("$")) continue;
                // For example, "/com/x/FooTest.class" loses its leading slash and its 6-character
                // suffix, giving "com/x/FooTest", and becomes "com.x.FooTest".
                classes.add(bundle.loadClass(p.substring(1, p.length() - ".class".length()).replace('/', '.')));
            }
        }
        JUnitCore core = new JUnitCore();
        core.addListener(new RunListener() {
            @Override public void testStarted(Description d) { System.out.println("[uitest] RUN  " + d.getDisplayName()); }
            @Override public void testFailure(Failure f) { System.out.println("[uitest] FAIL " + f.getDescription().getDisplayName() + ": " + f.getMessage()); }
        });
        Result r = core.run(classes.toArray(new Class<?>[0]));
        for (Failure f : r.getFailures()) {
            System.out.println("---- " + f.getTestHeader());
            System.out.println(f.getTrace());
        }
        int failed = r.getFailureCount();
        // JUnit 4's run count leaves out ignored tests, so these appear only in the optional
        // skipped part.
        int passed = r.getRunCount() - failed;
        System.out.println(passed + " passed, " + failed + " failed" + (r.getIgnoreCount() > 0 ? ", " + r.getIgnoreCount() + " skipped" : ""));
        // Flushes so the summary is printed before the workbench shuts down.
        System.out.flush();
        // An empty class list runs 0 tests and so returns 1, the same as a failure.
        return failed == 0 && r.getRunCount() > 0 ? 0 : 1;
    }
}
