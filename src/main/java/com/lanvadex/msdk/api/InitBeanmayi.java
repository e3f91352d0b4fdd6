/*
 * Holds one init's fixed values, read once from the config file in the constructor with "" for
 * each missing key, alongside mutable role and login-outcome fields. The config-backed fields are
 * final. The device getters ask SplashDeviceData on every call, so they return whatever it holds
 * at call time. The role setters are called by ZSwanCore.sendInfoAboutGame, and ZSwanCore.onLogin
 * reads the role fields back into the online service.
 */
package com.lanvadex.msdk.api;

import android.content.Context;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.splash.SplashDeviceData;

import java.util.Properties;

/**
 * Game and platform values of one SDK init: read from the ZS config file, the platform id from
 * init, the device values (ip, mac, device id) from the splash flow's device data, the role values
 * from the game's role reports and the login outcome from the login code.
 */
public class InitBeanmayi {
    private final String platform;
    private final String gameId, pkId, appId, channel, pcId, adId, adType, area, lid, version;
    private final Boolean sendPlatformLog;
    /**
     * Empty until the game reports a role, so a login before any role report copies empty strings.
     */
    private String server = "", roleId = "", roleLevel = "";
    /**
     * status starts as "0" and info as empty until they are set.
     */
    private String status = "0", info = "";
    /**
     * Both stay 0 until set.
     */
    private long logintime2, loginmemory2;

    public InitBeanmayi(Context context, String platform) {
        Properties properties = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
        this.platform = platform;
        gameId = properties.getProperty("game_id", "");
        pkId = properties.getProperty("pkid", "");
        appId = properties.getProperty("appid", "");
        channel = properties.getProperty("cid", "");
        pcId = properties.getProperty("pcid", "");
        adId = properties.getProperty("aid", "");
        adType = properties.getProperty("adtype", "");
        area = properties.getProperty("area_id", "");
        lid = properties.getProperty("lid", "");
        version = properties.getProperty("sdk_version", "");
        // Only the exact value "1" enables it. A missing key gives null, which "1".equals treats
        // as false, so this Boolean is never null.
        sendPlatformLog = "1".equals(properties.getProperty("send_platform_log"));
    }

    public String getPlatform() { return platform; }
    public String getGameId() { return gameId; }
    public String getPkId() { return pkId; }
    public String getAppId() { return appId; }
    public String getChannel() { return channel; }
    public String getPcId() { return pcId; }
    public String getAdId() { return adId; }
    public String getAdType() { return adType; }
    public String getArea() { return area; }
    public String getLid() { return lid; }
    /**
     * Not cached: each call looks up SplashDeviceData.get() again.
     */
    public String getMac() { return SplashDeviceData.get().getMac(); }
    public String getIdfa() { return SplashDeviceData.get().getImei(); }
    public String getVersion() { return version; }
    public String getWifiIp() { return SplashDeviceData.get().getIp(); }
    public Boolean getSendPlatformLog() { return sendPlatformLog; }

    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public long getLogintime2() { return logintime2; }
    public void setLogintime2(long logintime2) { this.logintime2 = logintime2; }
    public long getLoginmemory2() { return loginmemory2; }
    public void setLoginmemory2(long loginmemory2) { this.loginmemory2 = loginmemory2; }
}
