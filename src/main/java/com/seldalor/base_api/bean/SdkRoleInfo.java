/*
 * Holds the role details the game reports; all five values are set only in the constructor and
 * read back through getters.
 */
package com.seldalor.base_api.bean;

/**
 * The role the game reports: server, role id, level and name.
 */
public class SdkRoleInfo {
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_level;
    private String role_name;

    /**
     * The arguments follow field order (server id, server name, role id, level, name), and the
     * level is kept as text, not as a number.
     */
    public SdkRoleInfo(String serverId, String serverName, String roleId, String roleLevel, String roleName) {
        this.server_id = serverId;
        this.server_name = serverName;
        this.role_id = roleId;
        this.role_level = roleLevel;
        this.role_name = roleName;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getRole_name() {
        return role_name;
    }
}
