/*
 * Persisted scheduling settings for a test suite that build a Quartz trigger for a given job. A
 * schedule is either SIMPLE, driven by a repeat count and an interval in seconds, or CRON, driven
 * by an expression. The typed constructors set the matching fields and type, put the state at
 * PENDING and set the start time to construction time. buildTrigger picks the builder by type, and
 * both builders name the trigger by scheduleName and triggerGroupName. TestSuiteManager reads the
 * same pair to delete the trigger, so changing either after scheduling leaves the stored pair out
 * of step with the trigger that is live in Quartz. runData collects per-run records, cascaded with
 * this entity.
 */
package com.branevel.examine.domain.tests;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobKey;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

//scheduling properties
//todo change class name to something else like testSchedule...

@Entity
public class TestScheduleInfo extends AbstractPersistable<Long> {

    public static final Logger logger = LoggerFactory.getLogger(TestScheduleInfo.class);

    /**
     * Becomes the Quartz trigger name; together with triggerGroupName it forms the trigger key.
     */
    String scheduleName;
    /**
     * Null when built through the three-argument simple constructor.
     */
    String triggerGroupName;
    /**
     * Set to construction time by the typed constructors, so the trigger may fire as soon as it is
     * scheduled.
     */
    Date startTime;
    /**
     * Stays null unless set, and the trigger is then built with no end time.
     */
    Date endTime;
    //
    // Simple schedule info
    //
    TriggerType triggerType = TriggerType.SIMPLE;
    /**
     * Quartz counts repeats after the first firing, so 3 with an interval of 60 fires at start and
     * then at 60, 120 and 180 seconds.
     */
    int repeatCount;
    /**
     * Interpreted in seconds by buildSimpleTrigger.
     */
    int repeatInterval;
    //
    // Cron schedule info
    //
    String cronExpression;

    /**
     * Stored only; this class sets it to PENDING and otherwise leaves changes to callers.
     */
    ExecutionState currentState;

    /**
     * flag to record if this schedule has fired and was notified to the user. Resets when user acknowledges receipt.
     */
    boolean isNotified;

    /**
     * Keep track of the data from different runs
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    Set<ScheduleRunData> runData;


    /**
     * No-argument constructor for the persistence provider; it leaves triggerType SIMPLE, the
     * counts at zero and the state null.
     */
    public TestScheduleInfo() {
    }

    //
    //  Constructors
    //

    //for simple trigger
    public TestScheduleInfo(String scheduleName, int repeatCount, int repeatInterval) {
        // Delegates with a null trigger group.
        this(scheduleName, null, repeatCount, repeatInterval);
    }

    //for simple trigger
    public TestScheduleInfo(String scheduleName, String groupName, int repeatCount, int repeatInterval) {
        this.repeatCount = repeatCount;
        this.repeatInterval = repeatInterval;
        this.triggerType = TriggerType.SIMPLE;

        init(scheduleName, groupName, ExecutionState.PENDING, new Date());
    }

    //for cron
    public TestScheduleInfo(String scheduleName, String groupName, String cronExpression) {
        this.cronExpression = cronExpression;
        this.triggerType = TriggerType.CRON;

        init(scheduleName, groupName, ExecutionState.PENDING, new Date());
    }

    /**
     * Shared by the typed constructors; the state goes through setCurrentState so that both paths
     * store it the same way.
     */
    protected void init(String schName, String groupName, ExecutionState state, Date start) {
        scheduleName = schName;
        triggerGroupName = groupName;
        setCurrentState(state);
        startTime = start;
    }

    /**
     * A null triggerType makes the switch throw NullPointerException instead of returning null.
     */
    public Trigger buildTrigger(String jobName, String jobGroupName) {
        Trigger trigger = null;

        logger.debug(I18nHelper.str("building.a.trigger.for.job.in.group"),
              new Object[]{this.triggerType, jobName, jobGroupName});

        switch (triggerType) {
            case SIMPLE:
                trigger = buildSimpleTrigger(jobName, jobGroupName);
                break;
            case CRON:
                trigger = buildCronTrigger(jobName, jobGroupName);
                break;
        }

        return trigger;
    }

    public Trigger buildSimpleTrigger(String jobName, String jobGroupName) {

        TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger();
        // Each builder call returns the same builder, so this chain configures the instance that
        // build uses on the next line.
        builder.withIdentity(scheduleName, triggerGroupName)
              .forJob(jobName, jobGroupName)
              .startAt(startTime)
              .endAt(endTime)
              .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                    .withRepeatCount(repeatCount)
                    .withIntervalInSeconds(repeatInterval));

        return builder.build();
    }

    public Trigger buildCronTrigger(String jobName, String jobGroupName) {


        TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger();

        // Uses the same identity and job key as the simple trigger, given here as explicit key
        // objects.
        builder.startAt(startTime)
              .endAt(endTime)
              .forJob(JobKey.jobKey(jobName, jobGroupName))
              .withIdentity(TriggerKey.triggerKey(scheduleName, triggerGroupName))
              .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression));


        return builder.build();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("TestScheduleInfo");
        sb.append("{name='").append(scheduleName).append('\'');
        sb.append(", group=").append(triggerGroupName);
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        // Prints the fields of the active type; any type other than SIMPLE is shown as a cron
        // schedule.
        if (triggerType == TriggerType.SIMPLE) {
            sb.append(", repeatCount=").append(repeatCount);
            sb.append(", repeatInterval=").append(repeatInterval);
        } else {
            sb.append(", cron expr=").append(cronExpression);
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Created lazily so instances loaded without run rows still return a modifiable set.
     */
    public Set<ScheduleRunData> getRunData() {
        if (runData == null) {
            runData = new HashSet<ScheduleRunData>();
        }
        return runData;
    }


    //
    // Getter / Setters
    //

    public String getScheduleName() {
        return scheduleName;
    }

    //todo verify if this is really needed
    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public ExecutionState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(ExecutionState currentState) {
        this.currentState = currentState;
    }

    public String getTriggerGroupName() {
        return triggerGroupName;
    }

    public void setTriggerGroupName(String triggerGroupName) {
        this.triggerGroupName = triggerGroupName;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public boolean isNotified() {
        return isNotified;
    }

    public void setNotified(boolean notified) {
        isNotified = notified;
    }
}
