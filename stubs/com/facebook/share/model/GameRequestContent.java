// Stand-in for the Facebook SDK's GameRequestContent: a game request and whom it goes to.
package com.facebook.share.model;

import java.util.List;

public final class GameRequestContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    /**
     * Title and data are stored but have no getter here, unlike the SDK's getTitle and getData.
     */
    private final String title;
    private final String message;
    private final String data;
    private final List<String> recipients;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.data = builder.data;
        this.recipients = builder.recipients;
        this.filters = builder.filters;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public Filters getFilters() {
        return filters;
    }

    public static final class Builder {
        private String title;
        private String message;
        private String data;
        private List<String> recipients;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
