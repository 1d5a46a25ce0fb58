package com.melvoza.mingle;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.AppServer;

/**
 * Robolectric with the stand-in of the app's servers running: one server for the whole JVM, kept
 * out of Robolectric's sandboxes so that every test talks to the same one.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            AppServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                // android-all holds a few legacy org.apache.http classes that don't fit httpclient's
                // (https fails): all of them come from httpclient
                .doNotAcquirePackage("org.apache.http")
                // Robolectric reuses a sandbox for an equal configuration, where packages do not
                // count: naming the class keeps apart a plain runner's sandbox with its own AppServer
                .doNotAcquireClass("stubserver.AppServer").build();
    }
}
