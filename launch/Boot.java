import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox, runs the application, shuts the framework down and exits with the application's code.
 * (EclipseStarter.main, i.e. `java -jar org.eclipse.osgi.jar`, forces osgi.noShutdown=true and so never exits.)
 * Run as: java -cp org.eclipse.osgi-<v>.jar launch/Boot.java -configuration ... -data ... -application ...
 */
public class Boot {
    public static void main(String[] args) throws Exception {
        Object result = EclipseStarter.run(args, null);
        // An Integer result is the exit code. A null result uses the eclipse.exitcode property, or
        // 13 when that is unset. Any other result exits with 0.
        int code = result instanceof Integer i ? i : result == null ? Integer.parseInt(System.getProperty("eclipse.exitcode", "13")) : 0;
        System.exit(code);
    }
}
