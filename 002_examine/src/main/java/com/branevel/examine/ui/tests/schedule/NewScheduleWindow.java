/*
 * Modal dialog for creating a test suite execution schedule. Its tab sheet holds a simple-schedule
 * form and a cron form. On OK, the selected tab validates its input; if that passes, the dialog
 * builds a TestScheduleInfo from it, fires a NewScheduleEvent on the application's event router,
 * and closes. Cancel just closes. The dialog does not store the schedule itself; event subscribers
 * such as ScheduleInfoTab add it to their table.
 */
package com.branevel.examine.ui.tests.schedule;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestScheduleInfo;
import com.branevel.examine.ui.tests.events.NewScheduleEvent;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Window for creating a new test suite execution schedule
 *
 */
public class NewScheduleWindow extends BaseDialog {
    public static final Logger logger = LoggerFactory.getLogger(NewScheduleWindow.class);

    public static final String DEFAULT_TITLE = I18nHelper.str("add.new.schedule");

    NewScheduleTab schInfoTab;

    public NewScheduleWindow() {
        super(DEFAULT_TITLE);
        initUI();

        // Fixed at 450 by 350 pixels, and modal so other windows cannot be used until the dialog
        // closes.
        setWidth("450px");
        setHeight("350px");
        setModal(true);
        center();

        focus();
    }

    private void initUI() {
        addComponent(new Label(I18nHelper.str("b.create.a.new.test.suite.execution.schedule.b"), Label.CONTENT_XHTML));

        this.schInfoTab = new NewScheduleTab();
        addComponent(this.schInfoTab);

        addButtons();
    }

    private void addButtons() {
        OkCancelButtons hlBtns = new OkCancelButtons() {
            @Override
            protected void ok() {
                NewScheduleWindow.this.handleOk();
            }

            @Override
            protected void cancel() {
                NewScheduleWindow.this.close();
            }
        };
        addComponent(hlBtns);
    }

    private void handleOk() {
        // Invalid input leaves the dialog open so the user can correct it, and no event is fired.
        if (this.schInfoTab.isValid()) {
            createTestSchedule();

            close();
        }
    }

    class NewScheduleTab extends TabSheet {
        /**
         * Placeholder that occupies the cron tab until that tab is first selected, so the cron
         * form is built only if the user opens it.
         */
        Label lblCron = new Label(I18nHelper.str("cron"));
        SimpleScheduleFields simpleFields;
        CronScheduleFields cronFields;

        NewScheduleTab() {
            // The simple form is built at once and added as the first tab.
            addTab(getSimpleFields(), I18nHelper.str("simple"), null);
            addTab(this.lblCron, I18nHelper.str("cron"), null);

            setSizeFull();
            setStyleName("minimal");

            addListener(new TabSheet.SelectedTabChangeListener() {
                public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                    // When user clicks on the cron tab, replace the embedded
                    // Label placeholder with the cron fields tab contents
                    if (getSelectedTab() == lblCron) {
                        // Swaps the placeholder for the lazily created cron form. After that the
                        // tab holds the form, so this branch is not taken again.
                        replaceComponent(getSelectedTab(), getCronFields());
                    }
                }
            });
        }

        TestScheduleInfo getSchedule() {
            TestScheduleInfo schInfo = null;

            Component selectedTab = getSelectedTab();
            // Returns null when the selected tab is not a schedule provider, such as the Label
            // placeholder. ScheduleInfoTab ignores events that carry a null schedule.
            if (selectedTab instanceof IScheduleProvider) {
                IScheduleProvider scheduleProvider = (IScheduleProvider) selectedTab;

                schInfo = scheduleProvider.getSchedule();
            }

            return schInfo;
        }

        boolean isValid() {
            boolean isvalid = false;
            Component selectedTab = getSelectedTab();
            // Starts as false, so a tab that is not a schedule provider can never be submitted.
            if (selectedTab instanceof IScheduleProvider) {
                IScheduleProvider scheduleProvider = (IScheduleProvider) selectedTab;
                isvalid = scheduleProvider.isValid();
            }

            return isvalid;
        }

        /**
         * These getters create each form once and return the same instance afterwards, so entered
         * values survive tab switches.
         */
        SimpleScheduleFields getSimpleFields() {
            if (this.simpleFields == null) {
                this.simpleFields = new SimpleScheduleFields();
            }
            return this.simpleFields;
        }

        CronScheduleFields getCronFields() {
            if (this.cronFields == null) {
                this.cronFields = new CronScheduleFields();
            }
            return this.cronFields;
        }
    }

    private void createTestSchedule() {
        // Reads from whichever tab is selected when OK is pressed, which is the same tab handleOk
        // has just validated.
        TestScheduleInfo scheduleInfo = this.schInfoTab.getSchedule();

        NewScheduleEvent evt = new NewScheduleEvent();
        evt.setScheduleInfo(scheduleInfo);

        // Goes to subscribers registered on the event router, such as
        // ScheduleInfoTab.handleNewScheduleAdded.
        ExamineApp.get().getEventRouter().fire(evt);
    }
}
