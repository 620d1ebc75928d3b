package backend;

import org.junit.rules.ExternalResource;

/**
 * Part of the stand-in for the app's REST server: a JUnit rule that makes sure the server runs
 * (started once per JVM, in-process) before each test. Use as
 * {@code @ClassRule public static BackendRule backend = new BackendRule();}.
 */
public class BackendRule extends ExternalResource {

    @Override
    protected void before() {
        Backend.start();
        Chats.attach();
    }
}
