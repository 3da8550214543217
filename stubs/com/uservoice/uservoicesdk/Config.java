// Stand-in for the UserVoice help desk SDK (com.uservoice.uservoicesdk): the help desk settings the app gives.
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

public class Config {

    private final String site;
    private boolean showForum;
    private boolean showPostIdea;
    private int topicId;
    private Map<String, String> customFields = new HashMap<>();

    public Config(String site) {
        this.site = site;
    }

    public void setShowForum(boolean showForum) {
        this.showForum = showForum;
    }

    public void setShowPostIdea(boolean showPostIdea) {
        this.showPostIdea = showPostIdea;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = customFields;
    }

    public String getSite() {
        return site;
    }

    public boolean isShowForum() {
        return showForum;
    }

    public boolean isShowPostIdea() {
        return showPostIdea;
    }

    public int getTopicId() {
        return topicId;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }
}
