package com.branevel.examine.ui.common;

import com.branevel.examine.ExamineApp;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Holds info used by various page in the application
 */
public class AboutHelperBean {

    /**
     * Relative doc paths, resolved against the application URL each time a getter is called.
     */
    private String singleHtmlPagePath;
    private String multiHtmlPagePath;

    String supportUrl;
    String reportBugUrl;
    String feedbackUrl;

    public String getSingleHtmlUrl() {
        return getDocUrlPath(singleHtmlPagePath);
    }

    public String getMultiHtmlUrl() {
        return getDocUrlPath(multiHtmlPagePath);
    }

    /**
     * Returns the url of the given doc path, resolved against the application url.
     * @param path The relative path of the doc page.
     * @return The full url, or an empty string if the application url is not a valid URI.
     */
    private String getDocUrlPath(String path) {
        String urlPath = "";
        URL appUrl = ExamineApp.get().getURL();
        try {
            URI uri = appUrl.toURI();
            urlPath = uri.resolve(path).toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return urlPath;
    }

    public void setSingleHtmlPagePath(String singleHtmlPagePath) {
        this.singleHtmlPagePath = singleHtmlPagePath;
    }

    public void setMultiHtmlPagePath(String multiHtmlPagePath) {
        this.multiHtmlPagePath = multiHtmlPagePath;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getReportBugUrl() {
        return reportBugUrl;
    }

    public void setReportBugUrl(String reportBugUrl) {
        this.reportBugUrl = reportBugUrl;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }
}
