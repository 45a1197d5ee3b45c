package com.branevel.examine.domain.rest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourceUtils {

    /**
     * Pattern matches any url parameters surrounded in curly brackets. E.g {param}. This
     * is used for matching uri templates
     */
    static Pattern pattern = Pattern.compile("\\{\\w+\\}");

    /**
     * Extracts resource parameters from the uri provided.
     * 
     * @param uriWithParams
     *            - the uri to extract params from
     * @return a collection of MatchInfo objects or an empty collection
     */
    public static Collection<MatcherInfo> getParams(String uriWithParams) {
        List<MatcherInfo> matches = new ArrayList<MatcherInfo>();
        Matcher m = pattern.matcher(uriWithParams);
        while (m.find()) {
            matches.add(new MatcherInfo(m.group(), m.start(), m.end()));
        }
        return matches;
    }

    /**
     * Matching information class describing the parameter match
     * 
     *
     */
    public static class MatcherInfo {
        public String match;
        public int start;
        public int end;

        public MatcherInfo(String match, int start, int end) {
            this.match = match;
            this.start = start;
            this.end = end;
        }
    }

}
