/*
 * Drives auto-refresh of a ScheduleTable. A background UpdaterThread reloads the table for the
 * current suite every REFRESH_INTERVAL milliseconds, and the Refresher component, once placed in
 * the UI, makes the browser poll so those server-side changes reach the screen. startRefreshing
 * enables both. stopRefreshing clears the thread's running flag, so its loop ends after the
 * current sleep.
 */
package com.branevel.examine.ui.tests.schedule;

import com.github.wolfie.refresher.Refresher;
import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleInfoRefresher {
    public static final Logger logger           = LoggerFactory.getLogger(ScheduleInfoRefresher.class);
    /**
     * The thread waits 2000 ms between reloads, and the Refresher uses the same value as its
     * polling interval.
     */
    public static final int    REFRESH_INTERVAL = 2000;                                                    //ms

    Refresher refresher;
    UpdaterThread thread;
    ScheduleTable table;
    Long suiteId;
    public static final Application app = ExamineApp.get();
    private final Application application;

    public ScheduleInfoRefresher(ScheduleTable table) {
        this.table = table;
        this.application = ExamineApp.get();
        this.refresher = new Refresher();
        this.refresher.setRefreshInterval(REFRESH_INTERVAL);
        // Starts disabled, so no polling happens until auto refresh is switched on.
        this.refresher.setEnabled(false);

        this.thread = new UpdaterThread();
    }

    public void setTestSuiteId(Long suiteId) {
        this.suiteId = suiteId;
    }

    public void startRefreshing() {
        // A thread can only be started once, so use a fresh one on restart
        if (thread.getState() != Thread.State.NEW) {
            thread = new UpdaterThread();
        }
        thread.running = true;
        thread.start();
        this.refresher.setRefreshInterval(REFRESH_INTERVAL);
        this.refresher.setEnabled(true);
    }

    public void stopRefreshing() {
        this.refresher.setRefreshInterval(0);
        this.refresher.setEnabled(true);
        this.thread.running = false;
    }

    public Refresher getRefresher() {
        return this.refresher;
    }

    public void reloadSchedules() {
        // Reloads for the suite last passed to setTestSuiteId. Both the updater thread and the
        // Refresh button call this.
        this.table.loadData(this.suiteId);
    }

    class UpdaterThread extends Thread {
        /**
         * Volatile so that the change made from the UI thread in stopRefreshing is seen by the
         * loop without locking.
         */
        volatile boolean running = false;

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            // Stop refreshing after five minutes
            long lifetime = 1000 * 60 * 5;

            try {
                while ((System.currentTimeMillis() < startTime + lifetime) && running) {
                    // Locks the Vaadin application while the table is changed, as Vaadin 6
                    // requires for changes made outside a request thread, so reloads do not
                    // interleave with the handling of user requests.
                    synchronized (application) {
                        logger.trace(I18nHelper.str("reloading.schedule.information"));

                        // Reload the schedules of the current suite
                        reloadSchedules();

                        logger.trace(I18nHelper.str("sleeping.for.0.ms", REFRESH_INTERVAL));
                    }

                    // Sleep without holding a lock to give other threads a
                    // chance and then again re-enter the blocking part
                    sleep(REFRESH_INTERVAL);
                }

                logger.trace(I18nHelper.str("updater.thread.done"));
            }
            catch (InterruptedException e) {
                logger.info(I18nHelper.str("schedule.info.refresher.thread.got.interrupted"), e.getMessage());
                running = false;
            }
        }
    }
}
