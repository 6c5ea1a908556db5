/*
 * Central string constants: the default service endpoint and SOAP namespace used by
 * WebServiceHelper, web-service method names handed to WebServiceObject.Builder, reply state
 * codes, map type, and device command codes. Related values sit side by side only by convention,
 * so each group is described where it starts.
 */
package com.LORRINOR.DTracker.utils;

/**
 * Every member is a public static final String initialised from a literal or another constant, so
 * values are compiled into callers and a changed value needs those callers rebuilt.
 */
public class Constant {
    /**
     * Default endpoint, which WebServiceHelper uses only when the dtracker.url system property is
     * unset.
     */
    public static final String URL = "http://api.example/OpenAPI_D2.asmx";
    //命名空间
    public static final String NAMESPACE = "http://tempuri.org/";
    //登陆
    public static final String LOGIN = "Login";
    //注册
    public static final String REGISTER = "Register";
    //验证码
    public static final String CODE = "SendSMSCode";
    //拉取版本信息
    public static final String GetDTrackVersion = "GetDTrackVersion_Android";
    //修改密码
    public static final String UpdatePassword = "UpdatePassword";
    //找回密码
    public static final String FindPassword = "FindPassword";
    //获取UTC时间差
    public static final String GetUserTimeZoneUTC = "GetUserTimeZoneUTC";
    //验证用户名或者邮箱唯一性
    public static final String CheckLoginNameOrEmail = "CheckLoginNameOrEmail";
    //获取设备IMEI是否正确
    public static final String CheckIMEI = "CheckIMEI";
    //添加设备信息
    public static final String AddDevices = "AddDevices";
    //获取天气信息
    public static final String GetWeathInfo = "GetWeathInfo";
    //拉取报警信息
    public static final String GetAlarmList = "GetAlarmList";
    //拉取历史轨迹
    public static final String GetDevicesHistory = "GetDevicesHistory";
    //拉取电子围栏列表
    public static final String GetGeofenceList = "GetGeofenceList";
    //创建电子围栏
    public static final String CreateGeofence = "CreateGeofence";
    //删除电子围栏
    public static final String DeletedGeofence = "DeletedGeofence";
    //删除智能提醒
    public static final String DeleteIntelligenceTips = "DeleteIntelligenceTips";
    //保存 智能提醒
    public static final String SaveIntelligenceTips = "SaveIntelligenceTips";
    //获取指令值
    public static final String GetSendCommandValue = "GetSendCommandValue";
    //获取设备详细信息, 以及单个设备信息
    public static final String GetDeviceInfo = "GetDeviceInfo";
    //获取设备列表
    public static final String GetDeviceList = "GetDeviceList";
    //修改设备信息
    public static final String UpdateDeviceInfo = "UpdateDeviceInfo";
    //清除所有报警信息
    public static final String ClearAlarms = "ClearAlarms";
    //解绑设备
    public static final String UnboundDevices = "UnboundDevices_V2";
    //获取紧急联系人
    public static final String GetDeviceMainPhone = "GetDeviceMainPhone";
    //发送电话本语音
    public static final String SendTelephoneBookVoice = "SendTelephoneBookVoice";
    //发送指令
    public static final String SendCommand = "SendCommand";
    //百度地图类型
    public static final String BAIDU = "baidu";
    //地图类型
    public static final String MapType = BAIDU;
    //判断返回信息是否出错
    public static final String ERROR_1001 = "1001";
    /**
     * The error codes are strings, not ints, so compare them with equals against text such as what
     * ResolveData.returnstate produces. An int comparison or == can fail even when the digits
     * match.
     */
    public static final String ERROR_1002 = "1002";
    public static final String ERROR_1003 = "1003";
    public static final String ERROR_1004 = "1004";
    public static final String ERROR_1005 = "1005";
    public static final String ERROR_1006 = "1006";
    public static final String ERROR_1007 = "1007";
    public static final String ERROR_1008 = "1008";
    public static final String ERROR_1009 = "1009";
    public static final String ERROR_1010 = "1010";
    public static final String ERROR_1011 = "1011";
    public static final String ERROR_1012 = "1012";
    public static final String ERROR_1013 = "1013";
    public static final String ERROR_1014 = "1014";
    public static final String ERROR_1015 = "1015";
    public static final String ERROR_1016 = "1016";
    public static final String ERROR_1017 = "1017";
    public static final String ERROR_1018 = "1018";
    public static final String ERROR_1019 = "1019";
    public static final String ERROR_1020 = "1020";
    public static final String ERROR_1021 = "1021";
    public static final String ERROR_1022 = "1022";
    public static final String ERROR_1023 = "1023";
    /**
     * SUCCESS ("0") and NETWORKERROR below share this string space. NETWORKERROR is what the DAL
     * methods return in place of the raw reply when the request throws, so a caller can tell a
     * failed request from any reply the server sent.
     */
    public static final String ERROR_1024 = "1024";
    //判断是否成功
    public static final String SUCCESS = "0";
    //网络错误
    public static final String NETWORKERROR = "NetworkError";
    //更新提示
    public static final String NEW = "http://app.example/appdownload/DTrackdownload.html";

    //设备指令
    //SOS中心
    public static final String SOSCenter = "D001";
    //免打扰
    public static final String InterferenceFree = "D009";

    /**
     * The command codes are plain strings of the form D plus three digits. No two constants in
     * this group share a code, and D003 and D014 are not used, so a new command must take a code
     * not listed here.
     */
    public static final String RESTORE = "D005";
    //重启
    public static final String REBOOT = "D006";
    //时区
    public static final String TimeZone = "D007";
    //关机
    public static final String ShutDown = "D010";
    //远程
    public static final String REMOTE = "D011";
    //拾音
    public static final String VOICE = "D012";
    //声音
    public static final String SOUND = "D013";
    //求救
    public static final String SOS = "D015";
    //获取地址
    public static final String GetAddress = "GetAddress";
    /**
     * GetAddress, declared just above among the command codes, is a web-service method name and
     * not a D-prefixed command, so it belongs with the method names despite its position.
     */
    public static final String LOCATION = "D016";
    //立即定位
    public static final String IMMEDIATELY = "D004";
    //通信参数
    public static final String COMMUNICATION = "D002";
    //闹钟
    public static final String AlarmClock = "D008";
}
