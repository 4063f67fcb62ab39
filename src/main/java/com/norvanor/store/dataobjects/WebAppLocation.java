/*
 * Pairs a web app with an optional local file path and a label, and resolves the address to load.
 * equals and hashCode both cover all three fields.
 */
package com.norvanor.store.dataobjects;

public final class WebAppLocation {
    public WebApp app;
    /**
     * Local path; when set, it is resolved as a file URL instead of the app's URL.
     */
    private String localPath;
    public String label;

    public WebAppLocation(WebApp app, String localPath, String label) {
        this.app = app;
        this.localPath = localPath;
        this.label = label;
    }

    public final String resolveUrl() {
        String location;
        if (localPath == null) {
            location = app.iconUrl;
        } else {
            location = "file://" + localPath;
        }

        return location;
    }

    /**
     * Combines localPath, label and app in that order with multiplier 31, counting null as 0.
     * These are the same fields that equals compares.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (localPath == null ? 0 : localPath.hashCode());
        result = prime * result + (label == null ? 0 : label.hashCode());
        result = prime * result + (app == null ? 0 : app.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        if (getClass() != obj.getClass()) return false;

        WebAppLocation other = (WebAppLocation) obj;

        if (localPath == null) {

            if (other.localPath != null) return false;

        } else if (!localPath.equals(other.localPath)) {

            return false;
        }

        if (label == null) {

            if (other.label != null) return false;

        } else if (!label.equals(other.label)) {

            return false;
        }

        if (app == null) {

            if (other.app != null) return false;

        } else if (!app.equals(other.app)) {

            return false;
        }

        return true;
    }
}
