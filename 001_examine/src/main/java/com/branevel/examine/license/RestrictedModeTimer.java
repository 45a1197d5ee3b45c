/*
 * Schedules one task that prints a warning banner and exits the JVM with status 1 after
 * runDuration milliseconds. init must be called to start the countdown, and it prints the same
 * banner at once. stop cancels the pending task but leaves the Timer's own thread running.
 */
package com.branevel.examine.license;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer that shuts the server down after a fixed duration when running in time-limited mode.
 *
 */
public class RestrictedModeTimer extends Timer {
    /**
     * Milliseconds: 1000*60*30 = 1,800,000.
     */
    int runDuration=1000*60*30; // 30 minutes
    public static final Logger logger = LoggerFactory.getLogger(RestrictedModeTimer.class);

    public final String MSG = new StringBuilder().append("\n*************************************************")
            .append("\n\n")
            .append("WARNING: Examine is running in time-limited mode and will shutdown " +
                "after ").append("%s").append(" minutes").append("\n\n")
            .append("WARNING: Please install a valid license to run the server for longer duration!").append("\n\n")
            .append("*************************************************").toString();

    private float getDurationInMins() {
        // Converts milliseconds to minutes as a float, so 90000 gives 1.5 and the default prints
        // as 30.0 through %s.
        return this.runDuration*1.0f/(1000.0f*60.0f);
    }

    private ShutdownTimerTask task;
    public RestrictedModeTimer() {
    }

    public RestrictedModeTimer(int runDuration) {
        this.runDuration = runDuration;
    }

    public void init() {
        logger.trace("Scheduling shutdown timer to execute after {} ms", this.runDuration);
        this.task = new ShutdownTimerTask();
        // stop cancels only the task stored by the most recent init, since each call replaces the
        // task field.
        this.schedule(task, this.runDuration);
        System.out.println(String.format(MSG, getDurationInMins()));
    }

    public void stop() {
        if (task != null) {
            logger.trace("Stopping Shutdown timer task");
            task.cancel();
        }
    }
    
    class ShutdownTimerTask extends TimerTask {

        @Override
        public void run() {
            doShutdown();
        }
    }

    protected void doShutdown() {
        System.out.println(String.format(MSG, getDurationInMins()));
        // Ends the whole JVM from the timer thread with a non-zero status.
        System.exit(1);
    }
}
