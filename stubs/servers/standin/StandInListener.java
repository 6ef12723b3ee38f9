/*
 * Starts the stand-in servers (StandIn) before the tests run: surefire registers this JUnit listener.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandIn.start();
    }
}
