/*
 * Base for the job tests: before each test it builds an AppDriver, keeps its server's store and
 * the account's sync-folder id in fields for the subclasses, and stops the driver after each test.
 */
package com.zallenor.asuswebstorage;

import localcloud.Store;

import org.junit.After;
import org.junit.Before;

/** What each job test starts from: the local service with the account, the app as in a new process; stopped after. */
public abstract class AppTest {
    protected AppDriver d;
    protected Store store;
    /** The account's My Sync Folder on the service. */
    protected long root;

    @Before
    public void startServer() throws Exception {
        // A new driver for every test means no store contents or app state carry over from an
        // earlier test.
        d = new AppDriver();
        store = d.server.store();
        root = d.account.mySyncFolder;
    }

    @After
    public void stopServer() {
        d.stop();
    }
}
