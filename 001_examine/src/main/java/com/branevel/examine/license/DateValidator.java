/*
 * Rejects a license whose issue date is missing or later than the system clock, or whose valid
 * date is missing or already past, by throwing a RuntimeException with a message. validate checks
 * the issue date before the valid date, so a license that fails both reports the issue-date
 * problem.
 */
package com.branevel.examine.license;

import java.util.Calendar;
import java.util.Date;

/***
 * Validates the issue and expiry dates of a license
 * 
 *
 */
public class DateValidator implements ILicenseValidator {

	@Override
	public void validate(LicenseInfo licInfo) throws RuntimeException {
		checkIssueDate(licInfo);
		checkValidDate(licInfo);
	}

	private void checkIssueDate(LicenseInfo licInfo) {
		Date issueDate = licInfo.getIssueDate();
		Date now = Calendar.getInstance().getTime();
		if (issueDate == null)
			throw new RuntimeException(
					"Issue Date is missing or invalid in license information!");
		if (issueDate.after(now))
			throw new RuntimeException(
					"Invalid time setting! Issue Date is later than system time !");
	}

	private void checkValidDate(LicenseInfo licInfo) {
		Date validDate = licInfo.getValidDate();
		if (validDate == null) {
			throw new RuntimeException(
					"Valid Date is missing or invalid in license information!");
		}

		Date now = Calendar.getInstance().getTime();

		// A valid date equal to the current instant still passes; only a strictly later current
		// time counts as expired.
		if (now.after(validDate)) {
			throw new RuntimeException("License has expired! "
					+ "License is only valid until " + validDate);
		}
	}
}
