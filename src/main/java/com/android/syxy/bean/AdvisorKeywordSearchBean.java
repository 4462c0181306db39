/*
 * Holds an id and content string pair that default to empty rather than null; each setter returns
 * the bean itself so calls can be chained.
 */
package com.android.syxy.bean;

public class AdvisorKeywordSearchBean {
    private String id = "";
    private String content="";

    public String getId() {
        return id;
    }

    public AdvisorKeywordSearchBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public AdvisorKeywordSearchBean setContent(String content) {
        this.content = content;
        return this;
    }
}
