package com.lanvadex.msdk.api;

/**
 * Fallback domains the web dialogs switch to when a page on OutilString.BASE_DOMAIN fails; set at
 * SDK init from the config key backup_domains (comma-separated), null when it is empty.
 */
public enum DomainConfig {
    INSTANCE;

    private String[] domains;

    public String[] getDomains() {
        return domains;
    }

    public void setDomains(String[] domains) {
        this.domains = domains;
    }
}
