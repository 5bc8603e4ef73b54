package app.datasets;

import org.junit.rules.ExternalResource;

import stubs.server.FeedServer;

/** Starts the replacement server on 127.0.0.1:80 for a test and stops it after. */
public class FeedServerRule extends ExternalResource {

    public FeedServer server;

    @Override
    protected void before() throws Throwable {
        // The server is bound to port 80, so two rules active in one process would clash.
        server = new FeedServer(80).start();
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (server != null) server.stop();
        // Clearing the field makes a second stop, from a test and then from after(), do nothing.
        server = null;
    }
}
