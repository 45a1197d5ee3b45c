/*
 * Form for entering a cron-based test schedule: a required name, optional start and end dates, a
 * required Quartz cron expression, and a reference label underneath. NewScheduleWindow calls
 * isValid first and calls getSchedule only when it succeeds. getSchedule turns the field values
 * into a TestScheduleInfo filed under the current user as its group.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.ui.utils.datetime.DateTimeRow;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CronScheduleFields extends FormLayout implements IScheduleProvider {
    public static final Logger   logger                = LoggerFactory.getLogger(CronScheduleFields.class);

    TextField                    tfName;
    DateTimeRow                  start;
    DateTimeRow                  end;
    TextField                    tfCronExpr;

    /**
     * These messages are resolved through I18nHelper once, when the class is initialized, not each
     * time a form is built.
     */
    public static final String   NAME_REQD_ERR         = I18nHelper.str("please.enter.a.unique.schedule.name");
    public static final String   EXPR_REQD_ERR         = I18nHelper.str("please.enter.a.cron.expression");
    public static final String   EXPR_INVALID_ERR      = I18nHelper.str("cron.expression.is.not.valid");
    private static final String  REF_URL               = "http://goo.gl/9UNOk";
    /**
     * The invalid-expression message and the reference address fill arguments 0 and 1 of the
     * localized template, giving the longer text used in the warning notification.
     */
    public static final String   EXPR_INVALID_ERR2     = I18nHelper.str("0.please.refer.to.the.a.href.1.cron.reference.a.for.some.cron.examples",
                                                                    EXPR_INVALID_ERR, REF_URL);

    CronScheduleFields() {
        setSizeFull();
        setSpacing(true);

        tfName = new TextField(I18nHelper.str("name"));
        tfName.setRequired(true);

        start = new DateTimeRow(I18nHelper.str("start.date"));
        end = new DateTimeRow(I18nHelper.str("end.date"));

        tfCronExpr = new TextField(I18nHelper.str("cron.expression"));
        tfCronExpr.setRequired(true);

        addComponent(tfName);
        addComponent(start);
        addComponent(end);
        addComponent(tfCronExpr);

        // Rendered as XHTML so the localized template, filled with the reference address, shows as
        // markup rather than literal text.
        Label lblCronRef = new Label(I18nHelper.str("cron.expression.a.href.0.target.blank.reference.a", REF_URL), Label.CONTENT_XHTML);
        addComponent(lblCronRef);

        tfName.focus();
    }

    @Override
    public TestScheduleInfo getSchedule() {
        String name = (String) tfName.getValue();
        // The current user becomes the schedule's group name.
        String groupName = ExamineApp.currentUser();
        String cronExpr = (String) tfCronExpr.getValue();

        TestScheduleInfo scheduleInfo = new TestScheduleInfo(name, groupName, cronExpr);

        // The start date is always set as DateTimeRow returns it. The end date is set only when
        // its text is non-empty, so a blank end field leaves the end time unset.
        Date startDate = start.getDate();
        scheduleInfo.setStartTime(startDate);

        if (StringUtils.isNotEmpty(end.getDateString())) {
            scheduleInfo.setEndTime(end.getDate());
        }

        logger.debug(I18nHelper.str("user.created.new.test.schedule.0", scheduleInfo.toString()));

        return scheduleInfo;
    }

    @Override
    public boolean isValid() {
        // Checks run in a fixed order and stop at the first failure: name present, then expression
        // present, then expression syntax. Each failure marks the field and also shows a warning
        // notification.
        if (!tfName.isValid()) {
            tfName.setRequiredError(NAME_REQD_ERR);
            ExamineApp.get().showWarning(NAME_REQD_ERR);
            return false;
        }
        if (!tfCronExpr.isValid()) {
            tfCronExpr.setRequiredError(EXPR_REQD_ERR);
            ExamineApp.get().showWarning(EXPR_REQD_ERR);
            return false;
        }

        // Runs only after both required checks have passed.
        if (!isExpressionValid((String) tfCronExpr.getValue())) {
            // Put an error icon on the field and create a separate
            // notification
            tfCronExpr.setComponentError(new UserError(EXPR_INVALID_ERR));
            ExamineApp.get().showWarning(EXPR_INVALID_ERR2);
            return false;
        }

        return true;
    }

    /**
     * Delegates to Quartz's parser. For example, "0 0 12 * * ?" passes, while the five-field "0 12
     * * * *" fails because Quartz expects a leading seconds field.
     */
    private boolean isExpressionValid(String expr) {
        return CronExpression.isValidExpression(expr);
    }
}
