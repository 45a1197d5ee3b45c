package com.branevel.examine.domain.jobs;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.Map;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobListener;
import org.quartz.ListenerManager;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.TriggerListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JobListenerManager to be injected in a SchedulerManager. All listeners configured here
 * are added to the scheduler passed to {@link #configScheduler(Scheduler)}.
 */
public class JobListenerManager {
	public final static Logger log = LoggerFactory.getLogger(JobListenerManager.class);

	/**
	 * Configure this to externally provide a map of JobListener<br/>
	 * Key - A job class<br/>
	 * Value - <em>Set</em> of {@link JobListener}
	 */
	private Map<Class<? extends Job>, Set<JobListener>> jobListeners;
	/**
	 * Configure this to an external provide a map of TriggerListener<br/>
	 * Key - A Job Class<br/>
	 * Value - <em>Set</em> of {@link TriggerListener}
	 */
	private Map<Class<? extends Job>, Set<TriggerListener>> triggerListeners;
	/**
	 * Configure this to an external provide a Set of SchedulerListener
	 */
	private Set<SchedulerListener> schedulerListeners;
	/**
	 * The scheduler
	 */
	Scheduler scheduler;
	/**
	 * ctor
	 */
	public JobListenerManager() {
	}

	public void configScheduler(Scheduler s) throws SchedulerException {
		scheduler = s;
		String schName = s.getSchedulerName();

		ListenerManager listenerManager = s.getListenerManager();
		if (jobListeners != null) {
			for (Class<? extends Job> jobClas : jobListeners.keySet()) {
				Set<JobListener> listeners = jobListeners.get(jobClas);
				log.debug(I18nHelper.str("adding.job.listeners.for.job.class.in.scheduler"), new Object [] {listeners.size(), jobClas.getSimpleName(), schName});
				for (JobListener listener : listeners) {
					listenerManager.addJobListener(listener, new Matcher[0]);
				}
			}
		}
		if (triggerListeners != null) {
			log.debug(I18nHelper.str("adding.trigger.listeners.to.scheduler"), triggerListeners.size(), schName);
			for (Class<? extends Job> jobClas : triggerListeners.keySet()) {
				Set<TriggerListener> listeners = triggerListeners.get(jobClas);
				log.debug(I18nHelper.str("adding.trigger.listeners.for.job.class.in.scheduler"), new Object [] {listeners.size(), jobClas.getSimpleName(), schName});
				for (TriggerListener listener : listeners) {
					listenerManager.addTriggerListener(listener, new Matcher[0]);
				}
			}
		}
		if (schedulerListeners != null) {
			log.debug(I18nHelper.str("adding.scheduler.listeners.to.scheduler"), schedulerListeners.size(), schName);
			for (SchedulerListener listener : schedulerListeners) {
				listenerManager.addSchedulerListener(listener);
			}
		}
	}

	public Set<SchedulerListener> getSchedulerListeners() {
		return schedulerListeners;
	}

	public void setSchedulerListeners(Set<SchedulerListener> schedulerListeners) {
		this.schedulerListeners = schedulerListeners;
	}

	public void setJobListeners(Map<Class<? extends Job>, Set<JobListener>> jobListeners) {
		this.jobListeners = jobListeners;
	}

	public void setTriggerListeners(Map<Class<? extends Job>, Set<TriggerListener>> triggerListeners) {
		this.triggerListeners = triggerListeners;
	}

	public Set<JobListener> getJobListeners(Class<? extends Job> claz) {
		return jobListeners != null ? jobListeners.get(claz) : null;
	}

	public Set<TriggerListener> getTriggerListeners(Class<? extends Job> claz) {
		return  triggerListeners != null ? triggerListeners.get(claz) : null;
	}
}
