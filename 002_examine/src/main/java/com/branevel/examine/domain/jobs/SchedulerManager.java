/*
 * Wraps one Quartz Scheduler: each job and trigger operation first goes through getScheduler,
 * which starts the scheduler if it is still in standby, and then calls the matching Quartz method.
 * A SchedulerException is logged and not rethrown, so callers get null or nothing back on failure.
 * init pushes the listeners held by the injected JobListenerManager into the scheduler, so
 * setScheduler must come before init and before any other call.
 */
package com.branevel.examine.domain.jobs;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.text.MessageFormat;
import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.ListenerManager;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class SchedulerManager
{
    public final static Logger logger = LoggerFactory.getLogger(SchedulerManager.class);

    Scheduler scheduler;

    JobListenerManager listenerManager;

    /**
     * Needs the scheduler set first: with a null scheduler, configScheduler throws a
     * NullPointerException, which this catch does not cover.
     */
    protected void init()
    {
        if (listenerManager != null)
        {
            try
            {
                listenerManager.configScheduler(scheduler);
            }
            catch (SchedulerException e)
            {
				// The failure is logged and swallowed, so the scheduler keeps running without the
				// configured listeners.
				logger.error(I18nHelper.str("error.configuring.job.listener.manager.for.scheduler"));
            }
        }
    }

    public Scheduler getScheduler()
    {
        try
        {
            // A Quartz scheduler does not fire triggers until start() is called, so this lazily
            // starts it on first use by any method here.
            if (scheduler.isInStandbyMode()) {
                logger.info(I18nHelper.str("starting.job.scheduler"));
                scheduler.start();
            }
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.occurred.while.getting.scheduler.from.scheduler.factory"), e);
        }
        // Returned even when starting failed, so callers may get a scheduler that is still in
        // standby.
        return scheduler;
    }

    public JobDetail getJob(JobKey key)
    {
        JobDetail job = null;
        try
        {
            // Quartz returns null when no job has this key; an error also leaves null, so callers
            // cannot tell the two cases apart.
            job = getScheduler().getJobDetail(key);
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.retrieving.job"), e);
        }
        return job;
    }

    @Transactional
    public void addJob(JobDetail jobDetail, boolean replace){
        Scheduler scheduler = getScheduler();
        try
        {
			logger.debug(I18nHelper.str("adding.job.to.scheduler.replace"), jobDetail.getKey().getName(), replace);
            // With replace false and a job already stored under the same key, Quartz throws a
            // SchedulerException, which is only logged here.
            scheduler.addJob(jobDetail, replace);
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.adding.job.to.the.scheduler"), e);
        }
    }

    @Transactional
    public Date scheduleTrigger(Trigger trigger)
    {
        Date firstFireDate = null;
        try
        {
            TriggerKey key = trigger.getKey();
			logger.debug(I18nHelper.str("scheduling.job.for.trigger.in.group"), key.getName(), key.getGroup());
            // Scheduling a trigger on its own requires the trigger's job key to name a job already
            // added; the returned date is the first fire time, or null on failure.
            firstFireDate = getScheduler().scheduleJob(trigger);
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.scheduling.trigger"), e);
        }
        return firstFireDate;
    }

    @Transactional
    public void deleteJob(String jobName, String groupName)
    {
        try
        {
			// MessageFormat fills the {0} and {1} slots of this message itself, unlike the other
			// debug calls that pass arguments to SLF4J.
			logger.debug(MessageFormat.format(I18nHelper.str("deleting.job.0.in.group.1.from.the.scheduler"), jobName, groupName));
            // Quartz deletes the job together with its triggers; false means no job had this key.
            boolean isRemoved = getScheduler().deleteJob(JobKey.jobKey(jobName, groupName));
			logger.debug(isRemoved ? I18nHelper.str("removed.job.successfully") : I18nHelper.str("failed.to.remove.job"));
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.occurred.when.deleting.job.from.scheduler"), e);
        }
    }

    public void addJobListener(JobListener listener, Matcher... matchers)
    {
        try
        {
            Scheduler scheduler = getScheduler();
            ListenerManager listenerManager = scheduler.getListenerManager();
            listenerManager.addJobListener(listener, matchers);
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.getting.listener.manager.from.scheduler"), e);
        }
    }

    @Transactional
    public void deleteTrigger(String triggerName, String groupName)
    {
        try
        {
            TriggerKey key = TriggerKey.triggerKey(triggerName, groupName);
            // Looked up first so that a missing trigger is logged as such instead of trying to
            // unschedule it.
            Trigger trigger = getScheduler().getTrigger(key);
            if (trigger != null)
            {
				logger.debug(MessageFormat.format(I18nHelper.str("removing.trigger.0.in.group.1.from.the.scheduler"), triggerName, groupName));
                boolean isRemoved = getScheduler().unscheduleJob(key);
				logger.debug(isRemoved ? I18nHelper.str("removed.trigger.successfully") : I18nHelper.str("failed.to.remove.trigger"));
            }
            else
            {
				logger.debug(MessageFormat.format(I18nHelper.str("no.existing.trigger.with.name.0.in.group.1.to.delete"), triggerName, groupName));
            }
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.occurred.when.deleting.trigger.from.scheduler"), e);
        }
    }

    @Transactional
    public void pauseTrigger(String name, String group)
    {
        TriggerKey key = TriggerKey.triggerKey(name, group);
        try
        {
			logger.debug(I18nHelper.str("pausing.trigger"), key);
            getScheduler().pauseTrigger(key);
        }
        catch (SchedulerException e)
        {
			// SLF4J treats the trailing exception as the throwable to log, not as a placeholder
			// value.
			logger.error(I18nHelper.str("error.pausing.trigger"), key, e);
        }
    }

    @Transactional
    public void resumeTrigger(String name, String group)
    {
        TriggerKey triggerKey = TriggerKey.triggerKey(name, group);
        try
        {
			logger.debug(I18nHelper.str("resuming.trigger"), triggerKey);
            getScheduler().resumeTrigger(triggerKey);
        }
        catch (SchedulerException e)
        {
			logger.error(I18nHelper.str("error.resuming.trigger"), triggerKey, e);
        }
    }

    public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
    }

    public void setListenerManager(JobListenerManager listenerManager)
    {
        this.listenerManager = listenerManager;
    }
}
