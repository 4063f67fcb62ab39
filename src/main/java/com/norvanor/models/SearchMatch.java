package com.norvanor.models;

/**
 * One element of a searchResult reply: the conversation and message that matched the query. A
 * field the element does not carry stays empty.
 */
public final class SearchMatch {
    public String conversationUri = "";
    public String messageId = "";
    public String identifier = "";
    public String type = "";
    public String title = "";
    public String text = "";
    /**
     * The query of the request this match answers.
     */
    public String query = "";
}
