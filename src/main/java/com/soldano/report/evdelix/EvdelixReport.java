/*
 * Forwards game role events to a channel SDK and to a platform log, and does nothing on the
 * lifecycle, register and pay callbacks. Only onCustomEvent does work. For the three role events
 * it maps the caller's string fields to the channel's keys, parses the numeric fields, fills fixed
 * placeholders and sets an action code. For loginServer it sends only action 16. Each path passes
 * the same map first to the channel upload with the top activity, then to the platform log under
 * "uploadUserData", and any other event name is only logged.
 */
package com.soldano.report.evdelix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.sdk.EvdelixRequestManager;
import com.soldano.report.Report;

import java.util.HashMap;

public class EvdelixReport implements Report {
    @Override
    public void onApplication(Context context) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> registerInfo) {

    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> payInfo) {

    }

    @Override
    public void onCustomEvent(Context context, String eventName, HashMap<String, String> eventData) {
        // This logs before the switch, so every event shows in debug output, including names the
        // switch ignores.
        Log.d("zssdk_m", eventName+": "+eventData);
        HashMap<String, Object> map = new HashMap<>();
        // A switch on a String throws NullPointerException when eventName is null.
        switch (eventName) {
            // The three role events share one body. The input keys differ from the output keys,
            // for example roleid becomes roleID. roleLevel and vip go through Integer.parseInt and
            // the two times through Long.parseLong, so a missing or non-numeric value throws
            // NumberFormatException and neither upload runs.
            case "createRoleInfo":
            case "enterGameView":
            // The action code is chosen by name: createRoleInfo gives 2, postRoleLevel gives 3,
            // and enterGameView falls through to 1.
            case "postRoleLevel":
                //玩家角色数据信息提交接口
                //服务器ID
                map.put("serverID", eventData.get("serverId"));
                //服務器名 serverName:服务器名称
                map.put("serverName", eventData.get("serverName"));
                //角色ID  roleId: 角色 id
                map.put("roleID", eventData.get("roleid"));
                //角色名 roleName: 角色昵称
                map.put("roleName",eventData.get("rolename"));
                //角色等级 roleLevel: 角色当前等级
                map.put("roleLevel", Integer.parseInt(eventData.get("roleLevel")));
                //VIP等级 vip:vip等级
                map.put("vipLevel", Integer.parseInt(eventData.get("vip")));
                //性别
                map.put("roleGender", "male");
                //角色类型
                map.put("roleType", "-1");
                //角色战斗力，没有设为-1
                map.put("rolePower", "-1");
                //钻石(游戏内货币)余额
                map.put("balance", 0);
                //公会id
                map.put("roleAssociationId", "-1");
                //公会名（String）
                map.put("roleAssociationName", "-1");
                //公会等级
                map.put("roleAssociationRank", "-1");
                //职位描述 公会职位
                map.put("roleAssociationPosition", "-1");
                //阵营id(没有设为-1)
                map.put("roleCampId", "-1");
                //阵营名（String）
                map.put("roleCampName", "-1");
                //战区id(没有设为-1)
                map.put("zoneId", "-1");
                //战区名(没有设为-1)
                map.put("zoneName", "-1");
                //创建角色日期 时间戳
                map.put("role_create_time", Long.parseLong(eventData.get("roleCTime")));
                //玩家等级变化日期 时间戳
                map.put("role_update_time", Long.parseLong(eventData.get("roleLevelMTime")));
                //提交游戏数据类型（1.进入游戏 2、创建角色 3、角色升级）
                if("createRoleInfo".equals(eventName))
                    map.put("action", 2);
                else if("postRoleLevel".equals(eventName))
                    map.put("action", 3);
                else
                    map.put("action", 1);
                // 上报当前的角色信息
                ChannelInterface.uploadUserData(OutilTool.getTopActivityInstance(), map);
                //达蓝游戏数据日志上传
                EvdelixRequestManager.INSTANCE.sendPlatformLog(context, "uploadUserData", map);
                // This break keeps the role path from running into the loginServer case and
                // uploading a second time.
                break;
            // The loginServer map holds only the action key, with no server or role fields.
            case "loginServer":
                //登录服务器
                map.put("action", 16);
                // The channel upload gets the current top activity rather than the context passed
                // in.
                ChannelInterface.uploadUserData(OutilTool.getTopActivityInstance(), map);
                //达蓝游戏数据日志上传
                EvdelixRequestManager.INSTANCE.sendPlatformLog(context, "uploadUserData", map);
                // Any other event name matches no case, so the map is dropped unused.
                break;
        }
    }

}
