package com.qiyukf.unicorn.api;

/**
 * Stand-in for the customer-service chat SDK's ConsultSource: where a chat was opened from (uri and
 * title of the page) and custom information for the agent.
 */
public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
