package com.fw.xc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.xc.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the commands a user can send to one device. The list depends on the "type" extra, the
 * device's devicetype and sendtype, and its model number.
 */
public class Setting extends Activity implements WebService.WebServiceListener {

    /**
     * Custom broadcast actions. Each SMSReceiver below is registered for just one of them.
     */
    private static String ACTION_SMS_SEND = "lab.example.sms.send";
    private static String ACTION_SMS_DELIVERY = "lab.example.sms.delivery";

    private int TPosition;

    private ListView listView = null;

    private List<String> listCommand = null;

    private HashMap<String, String> dictCommand = null;
    private HashMap<String, String> httpCommand;

    private Device device = null;

    private String[] timeZoneList = null;
    private String[] levelList = null;
    private String[] languageList = null;
    private String[] modelList;
    private String[] sosList;

    private SendDBM logDB = null;

    private SMSReceiver sendReceiver;
    private SMSReceiver deliveryReceiver;
    private MyListAdapter myListAdapter;
    int type;
    /**
     * Stays 0 when the selected device is not found in the device list.
     */
    private int model = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);

        findViewById(R.id.button_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent();
                _intent.setClass(Setting.this, SettingLog.class);
                startActivity(_intent);
            }
        });
        Application application = (Application) getApplication();
        // For login type 0, the model comes from the cached device list entry whose "id" matches
        // the selected device. A JSON error on one entry skips only that entry, and the loop stops
        // at the first match.
        if (AppData.GetInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
                try {
                    JSONObject item = Application.GetDeviceListArray().getJSONObject(i);
                    if (AppData.GetInstance(this).getSelectedDevice() == item.getInt("id")) {
                        model = item.getInt("model");
                        break;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        } else {
            // For other login types, the model is read directly from AppData.
            model = AppData.GetInstance(this).getSelectedDeviceModel();
        }
        logDB = new SendDBM(this);

        listCommand = new ArrayList<String>();
        dictCommand = new HashMap<String, String>();
        httpCommand = new HashMap<String, String>();

        // Twenty-five offsets from -12 to 12, so index i holds offset i - 12. For example, index
        // 20 is "8" and index 12 is "0".
        timeZoneList = new String[] { "-12", "-11", "-10", "-9", "-8",
                "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2",
                "3", "4", "5", "6", "7", "8", "9", "10", "11",
                "12" };

        // Ten labels, so index i reads as level i + 1. For example, index 0 is the level label
        // followed by "1".
        levelList = new String[] {getResources().getString(R.string.level) + "1",
                getResources().getString(R.string.level) + "2",
                getResources().getString(R.string.level) + "3",
                getResources().getString(R.string.level) + "4",
                getResources().getString(R.string.level) + "5",
                getResources().getString(R.string.level) + "6",
                getResources().getString(R.string.level) + "7",
                getResources().getString(R.string.level) + "8",
                getResources().getString(R.string.level) + "9",
                getResources().getString(R.string.level) + "10" };

        // Index 0 is English and index 1 is Chinese.
        languageList = new String[] { getResources().getString(R.string.English), getResources().getString(R.string.Chinese)};

        // Index 0 is SMS mode and index 1 is GPRS mode.
        modelList = new String[] {getResources().getString(R.string.SMS_Mode), getResources().getString(R.string.GPRS_Mode)};

        // The order is Close, SMS, Call, then SMS followed by a call (indexes 0 to 3).
        sosList = new String[] {getResources().getString(R.string.Close),
                getResources().getString(R.string.SMS), getResources().getString(R.string.Call),
                getResources().getString(R.string.First_SMS_and_then_call) };

        device = (Device) getIntent().getSerializableExtra("device");
        // Each call pairs a display label with a command key. The same key strings are what
        // listCommand holds below. Several labels are used for more than one key, e.g. setfence
        // for "sf", "808SF", "BSJSF" and "SF".
        addDictCommand(R.string.Set_Master_number, "adm");
        addDictCommand(R.string.Delete_Master_number, "adm%@,");
        addDictCommand(R.string.Set_SOS_number, "sos,");
        addDictCommand(R.string.Delete_SOS_number, "sos,,");
        addDictCommand(R.string.Search_SOS_number, "SOS");
        addDictCommand(R.string.Revise_password, "pwd");
        addDictCommand(R.string.reg, "pw,");
        addDictCommand(R.string.close_door, "DC");
        addDictCommand(R.string.open_door, "DO");
        addDictCommand(R.string.ARM, "111");
        addDictCommand(R.string.DimARM, "000");
        addDictCommand(R.string.Oil_on, "666");
        addDictCommand(R.string.Oil_off, "555");
        addDictCommand(R.string.Set_APN, "apn");
        addDictCommand(R.string.Set_Auto_ARM_after_open_and_rest_10_mins,
                "auto1");
        addDictCommand(R.string.Auto_DisARM_after_closed_and_rest_10_mins,
                "auto0");
        addDictCommand(R.string.Start_engine_cut_ARM_by_external_power, "pwr1");
        addDictCommand(R.string.Close_engine_cut_ARM_by_external_power, "pwr0");
        addDictCommand(R.string.Shake_alarm_timespan, "tim");
        addDictCommand(R.string.Shake_alarm, "vib");
        addDictCommand(R.string.SOS_alarm, "sos%@");
        addDictCommand(R.string.Set_Move_Alarm, "move");
        addDictCommand(R.string.Disable_Move_Alarm, "move0");
        addDictCommand(R.string.Set_OverSpeed_alarm, "spd");
        addDictCommand(R.string.Disable_OverSpeed_alarm, "spd0");
        addDictCommand(R.string.SMS_GPRS_mode, "gprs");
        addDictCommand(R.string.Real_time_location_query, "123");
        addDictCommand(R.string.Lat_lon_positioning_and_web_links, "where");
        addDictCommand(R.string.Set_auto_continuous_positioningSMS_mode, "t");
        addDictCommand(R.string.Disable_auto_continuous_positioningSMS_mode,
                "notn");
        addDictCommand(R.string.Set_GEO_Fence, "stockade");
        addDictCommand(R.string.Delete_GEO_Fence, "nostockade");
        addDictCommand(R.string.Listen_and_talk, "222");
        addDictCommand(R.string.Server_setting, "DOMAIN");
        addDictCommand(R.string.Restart, "RST");
        addDictCommand(R.string.Restore_factory_settings, "format");
        addDictCommand(R.string.Language, "LAG");
        addDictCommand(R.string.Timezone, "time");
        addDictCommand(R.string.Set_Sleep_mode, "SLP");
        addDictCommand(R.string.Disable_sleep, "SLP,");
        addDictCommand(R.string.Set_shake_alarm_times, "almcall");
        addDictCommand(R.string.Set_monitor_mode, "201");
        addDictCommand(R.string.Set_positioning_mode, "301");
        addDictCommand(R.string.Check_Current_Status, "STATUS");
        addDictCommand(R.string.Check_network_parameter, "PARAM1");
        addDictCommand(R.string.Check_other_parameter, "PARAM2");
        addDictCommand(R.string.Auto_ARM_time, "acclt");
        addDictCommand(R.string.Auto_DisARM_time, "accrt");
        addDictCommand(R.string.Move_upload_frequency, "run");
        addDictCommand(R.string.Rest_upload_frequency, "stop");
        addDictCommand(R.string.ACC_ON, "accon");
        addDictCommand(R.string.ACC_OFF, "accoff");

        addDictCommand(R.string.GPS_work_hours, "GPS_workTime");
        addDictCommand(R.string.GPS_on, "GPS_ON");
        addDictCommand(R.string.GPS_off, "GPS_OFF");
        addDictCommand(R.string.upload_interval, "GPS_interval");
        addDictCommand(R.string.timing_upload, "GPS_upload");

        addDictCommand(R.string.setfence, "sf");
        addDictCommand(R.string.removefence, "cf");
        // Uses the same label as "GPS_upload", so both keys appear under one caption.
        addDictCommand(R.string.timing_upload, "330S7133");
        addDictCommand(R.string.vibration_mode, "vibration_mode");
        addDictCommand(R.string.timing_openOrClose, "openORClose_YSJ");
        addDictCommand(R.string.timing_openOrClose_no_easy, "openORClose_YSJA");
        addDictCommand(R.string.work_model, "work_YSJ");
        addDictCommand(R.string.alarmVibration, "vib_YSJ");
        addDictCommand(R.string.alarmVibrationOpen, "vib_YSJ_open");
        addDictCommand(R.string.alarmVibrationClose, "vib_YSJ_close");
        addDictCommand(R.string.authorized_person_set, "author_YSJ");
        addDictCommand(R.string.upload_interval, "upload_YSJ");
        addDictCommand(R.string.call_back, "call_YSJ");

        addDictCommand(R.string.setfence, "808SF");
        addDictCommand(R.string.removefence, "808CF");
        addDictCommand(R.string.Oil_on, "808HFYD");
        addDictCommand(R.string.Oil_off, "808DYD");
        addDictCommand(R.string.SMS_alter_number, "808DXH");
        addDictCommand(R.string.set_speed_alarm, "808SPEED");




        // The second argument is the key used by addDictCommand and listCommand. The first
        // argument can repeat across keys: "S7101" is given for "S7101", "adm" and "adm%@,", and
        // "R8" for both "R8" and "222".
        addHttpCommand("S7101","S7101");//主号码
        addHttpCommand("DY","DY");//断油电音
        addHttpCommand("HFY","HFY");//恢复油电音
        addHttpCommand("SF","SF");//设防音
        addHttpCommand("CF","CF");//撤防音
        addHttpCommand("S7122","S7122");//定位间隔上传
        addHttpCommand("R8","R8");//监听
        addHttpCommand("S71ZDLMD","S71ZDLMD");//震动灵敏度
        addHttpCommand("R1","R1");//重启
        addHttpCommand("S7113","S7113");//恢复出厂设置
        addHttpCommand("S71ZDXM","S71ZDXM");//追踪模式
        addHttpCommand("S71SJXM","S71SJXM");//防拆模式
        addHttpCommand("S7101","adm");//设置主号码
        addHttpCommand("S7101","adm%@,");//删除主号码
        addHttpCommand("S7102","sos,");//设置SOS
        // The codes passed first here may carry suffixes after "|", as in "S7110|0" or
        // "YSJVIBRATION|3,1". Keep them exactly as written.
        addHttpCommand("S7102||","sos,,");//删除SOS
        addHttpCommand("S7103","pwd");//密码设置
        addHttpCommand("SCF0","111");//重新设防
        addHttpCommand("SCF1","000");//解除报警
        addHttpCommand("S200","666");
        addHttpCommand("S201","555");
        addHttpCommand("S7106111","auto1");
        addHttpCommand("S7106000","auto0");
        addHttpCommand("S7107111","pwr1");
        addHttpCommand("S7107000","pwr0");
        addHttpCommand("S7108","tim");
        addHttpCommand("S7109","vib");
        addHttpCommand("S7109SOS","sos%@");
        addHttpCommand("S7110","move");
        addHttpCommand("S7110|0","move0");
        addHttpCommand("S7111","spd");
        addHttpCommand("S7111|0","spd0");
        addHttpCommand("S7112","gprs");
        addHttpCommand("S21","stockade");
        addHttpCommand("S21|---","nostockade");
        addHttpCommand("R8","222");
        addHttpCommand("R1","RST");
        addHttpCommand("S7113","format");//恢复出厂设置
        addHttpCommand("S7114","LAG");
        addHttpCommand("S7115","time");
        addHttpCommand("S7116","SLP");
        addHttpCommand("S7116","SLP,");
        addHttpCommand("S71171","201");
        addHttpCommand("S71170","301");
        addHttpCommand("S7118","PARAM1");
        addHttpCommand("S7119","PARAM2");
        addHttpCommand("S7120","acclt");
        addHttpCommand("S7121","accrt");
        addHttpCommand("S7122","run");
        addHttpCommand("S7123","stop");
        addHttpCommand("S7124","accon");
        addHttpCommand("S7125","accoff");
        addHttpCommand("330S711","GPS_workTime");//工作时间
        addHttpCommand("330S712","GPS_ON");//GPS开机
        addHttpCommand("330S713","GPS_OFF");//GPS关机
        addHttpCommand("330S714","GPS_interval");
        addHttpCommand("330S715","GPS_upload");//定时上传间隔
        addHttpCommand("S71ZD","vibration_mode");//震动模式
        addHttpCommand("SF","sf");//设防
        addHttpCommand("CF","cf");//撤防
        addHttpCommand("330S7133","330S7133");
        addHttpCommand("YSJPOWER","openORClose_YSJ");//定时开关机
        addHttpCommand("YSJPOWER","openORClose_YSJA");//定时开关机
        addHttpCommand("YSJSLEEP","work_YSJ");//工作模式
        addHttpCommand("YSJVIBRATION","vib_YSJ");//震动报警
        addHttpCommand("YSJVIBRATION|3,1","vib_YSJ_open");//震动报警设防
        addHttpCommand("YSJVIBRATION|0","vib_YSJ_close");// 震动报警撤防
        addHttpCommand("YSJCENTER","author_YSJ");// 授权人设置
        addHttpCommand("YSJTIMER","upload_YSJ");//上传间隔
        addHttpCommand("YSJCALL","call_YSJ");// 回拔设置
        addHttpCommand("808SF","808SF");// 设防电音
        addHttpCommand("808CF","808CF");//撤防电音
        addHttpCommand("808DYD","808DYD");//断油电电音
        addHttpCommand("808HFYD","808HFYD");//恢复油电音
        addHttpCommand("808DXH","808DXH");//短信报警
        addHttpCommand("808SPEED","808SPEED");//设置超速报警




        addDictCommand(R.string.device_wake_up, "YWSLEEP");
        addDictCommand(R.string.work_model, "BSJWORKMODEL");
        addDictCommand(R.string.setfence, "BSJSF"); // 设防
        addDictCommand(R.string.removefence, "BSJCF"); // 撤防
        addDictCommand(R.string.SMS_alter_number, "BSJDXH"); // 短信报警
        addDictCommand(R.string.monitor, "MC"); //  监听
        addDictCommand(R.string.super_power_saving_mode, "BSJSLEEP"); //  打开超级省电模式
        addDictCommand(R.string.close_super_power_saving_mode, "BSJSLEEPOFF"); //  关闭超级省电模式
        addDictCommand(R.string.back_interval, "TIMER"); // 上传间隔
        addDictCommand(R.string.set_speed_alarm, "BSJSPEED"); // 设置超速报警
        addDictCommand(R.string.Disable_OverSpeed_alarm, "BSJSPEEDOFF"); // 关闭超速报警

        addHttpCommand("YWSLEEP","YWSLEEP");
        addHttpCommand("BSJWORKMODEL","BSJWORKMODEL");
        addHttpCommand("BSJSF","BSJSF");
        addHttpCommand("BSJCF","BSJCF");
        addHttpCommand("BSJDXH","BSJDXH");
        addHttpCommand("MC","MC");
        addHttpCommand("BSJSLEEP","BSJSLEEP");
        addHttpCommand("BSJSLEEPOFF","BSJSLEEPOFF");
        addHttpCommand("TIMER","TIMER");
        addHttpCommand("BSJSPEED","BSJSPEED");
        addHttpCommand("BSJSPEEDOFF","BSJSPEEDOFF");




        addDictCommand(R.string.work_model, "UPLOAD");
        addDictCommand(R.string.SMS_monitor_num, "CENTER");
        addDictCommand(R.string.whitelist, "WHITELIST1");
        addDictCommand(R.string.voice_monitoring, "MONITOR");
        addDictCommand(R.string.languageAndTimeZone, "LZ");
        addDictCommand(R.string.removeAlert, "REMOVE");
        addDictCommand(R.string.alarmVibration, "SENALM");
        addDictCommand(R.string.alarmDisplacement, "MOVEALM");
        addDictCommand(R.string.shutdown, "POWEROFF");

        addHttpCommand("UPLOAD","UPLOAD");
        addHttpCommand("CENTER","CENTER");
        addHttpCommand("WHITELIST1","WHITELIST1");
        addHttpCommand("MONITOR","MONITOR");
        addHttpCommand("LZ","LZ");
        addHttpCommand("REMOVE","REMOVE");
        addHttpCommand("SENALM","SENALM");
        addHttpCommand("MOVEALM","MOVEALM");
        addHttpCommand("POWEROFF","POWEROFF");




        addDictCommand(R.string.changePassword, "changePwd");
        addHttpCommand("changePwd","changePwd");

        // These keys differ from earlier ones only by case, e.g. "SF" and "sf", or "SOS" and
        // "sos,". Keys are compared case-sensitively, so they stay separate commands.
        addDictCommand(R.string.oiloff, "DY");
        addDictCommand(R.string.oilon, "HFY");
        addDictCommand(R.string.setfence, "SF");
        addDictCommand(R.string.removefence, "CF");
        addDictCommand(R.string.Set_Master_number, "S7101");
        addDictCommand(R.string.upload_frequency, "S7122");
        addDictCommand(R.string.Listen_and_talk, "R8");
        addDictCommand(R.string.vibration_sensitivity, "S71ZDLMD");
        addDictCommand(R.string.Remote_restart, "R1");
        addDictCommand(R.string.Restore_factory_settings, "S7113");
        addDictCommand(R.string.Tracking_mode, "S71ZDXM");
        addDictCommand(R.string.Anti_detection_mode, "S71SJXM");
        addDictCommand(R.string.timing_openOrClose, "S7146");
        addHttpCommand("S7146","S7146");

        addDictCommand(R.string.position_regularly, "330S714");
        addHttpCommand("330S714","330S714");
        addDictCommand(R.string.close_real_time_location, "330S712");
        addHttpCommand("330S712","330S712");

        addDictCommand(R.string.auditory_function, "S71173");
        addHttpCommand("S71173","S71173");


        // Defaults to 0 when the extra is absent, which selects the main settings list.
        type = getIntent().getIntExtra("type",0);

        // Type 3 only sets a title. No branch below fills listCommand for type 3, so its list
        // stays empty.
        if(type==0){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.setting));
        }else if(type==1){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.setting));
        }else if(type==2){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.alarmVibration));
        }else if(type==3){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.Move_Alarm));
        }
        Log.e("print","--deviceType-aaaa"+ getIntent().getIntExtra("type",0)+"===deviceTYpe="+device.devicetype+"==="+device.sendtype+"---model--"+model);

        // Type 0 adds "changePwd" last for every device type. Device types not listed here end up
        // with only that entry.
        if(type==0) {
            if(device.devicetype == 1) {
                Log.e("print","--deviceType-" + device.sendtype + "---model--" + model);
                if(device.sendtype==1) {
                    // Model 21 adds nothing here, so its final list is just ["changePwd"].
                    if (model == 21) {

                    } else if (model == 159) {
                            // Model 159 gets exactly these four commands, with "changePwd"
                            // appended after.
                            String[] lists = {"UPLOAD", "WHITELIST1", "MONITOR", "POWEROFF"};
                            for (String k : lists) {
                                listCommand.add(k);
                            }
                            loadData();


                    } else {
                        Log.e("print","---model111--"+model);
                        // Models 72, 129 and 130 skip the speed commands. The check below then
                        // adds "vib", giving ["run", "vib", "changePwd"].
                        if(model==72||model==129||model==130) {
                            listCommand.add("run");
                        }else {
                            for (String k : new String[]{"spd", "spd0", "run"}) {
                                listCommand.add(k);
                            }
                        }
                        String[] commands;

                        // clear() throws away the "spd", "spd0" and "run" entries added just
                        // above. The model lists then stand alone: 171 ends as ["S7122", "vib",
                        // "R1", "S7113", "changePwd"].
                        if (model == 171) {
                            listCommand.clear();
                            commands = new String[]{"S7122", "vib", "R1", "S7113"};

                            for (String s : commands) {
                                listCommand.add(s);
                            }
                            loadData();
                        }

                        if (model == 173) {
                            listCommand.clear();
                            commands = new String[]{"DY", "HFY", "S7122", "vib", "R1", "S7113"};
                            for (String s : commands) {
                                listCommand.add(s);
                            }
                            loadData();
                        }
                        if (model == 174) {
                            listCommand.clear();
                            commands = new String[]{"S7101", "S7122", "R8", "S71ZDLMD", "R1", "S7113"};
                            for (String s : commands) {
                                listCommand.add(s);
                            }
                            loadData();

                        }
                        // None of 171, 173 or 174 are in these two checks, so their cleared lists
                        // are not extended here.
                        if(model==63||model==72||model==62||model==125||model==129||model==124||model==130||model==67) {
                            listCommand.add("vib");
                        }
                        if (model == 67||model==69) {
                            listCommand.add("S7146");
                        }
                    }
                }else {
                    for(String k: new String[]{"adm","adm%@,","sos,","sos,,","SOS","spd","spd0","123","where",
                            "SLP","SLP,","run"}) {
                        listCommand.add(k);
                    }
                }
                // Registers "run" again under the upload_frequency label. This applies to every
                // devicetype 1 device, whatever its sendtype.
                addDictCommand(R.string.upload_frequency, "run");

            }else if(device.devicetype==2) {
                if(device.sendtype==1) {
                    Log.e("print", "TQ---" + device.model+"---deviceSendType-=1-");
                    for(String k: new String[]{"adm","adm%@,","SOS","sos,","sos,,","111","000","666","555","vib","run","stop"}) {
                        listCommand.add(k);
                    }
                    // Model 71 replaces the generic list entirely, because clear() runs after the
                    // loop above has filled it.
                    if (model == 71) {
                        String[] commands = {"DY", "HFY", "SF", "CF", "S7101", "S7122", "R8", "S71ZDLMD", "R1", "S7113", "S71ZDXM", "S71SJXM"};
                        listCommand.clear();
                        for (String comm : commands) {
                            listCommand.add(comm);
                        }
                    }
                }else {
                    // "SOS" appears twice in this list, so it shows up as two entries.
                    for(String k: new String[]{"adm","adm%@,","SOS","sos,","sos,,","SOS","123","where","111","000",
                            "666","555","vib","run","stop","SLP","SLP,"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==3) {
                // Both sendtype branches add the same keys for this device type.
                if(device.sendtype==1) {
                    for(String k: new String[]{"adm","adm%@,","sos,","sos,,","SOS"
                            ,"111","000","666","555","vib",
                            "spd","spd0","123","where","stockade","nostockade","run","stop"
                            ,"accon","accoff","DC","DO"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"adm","adm%@,","sos,","sos,,","SOS"
                            ,"111","000","666","555","vib",
                            "spd","spd0","123","where","stockade","nostockade","run","stop"
                            ,"accon","accoff","DC","DO"}) {
                        listCommand.add(k);
                    }
                }

            }else if(device.devicetype==4) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==5) {
                // Only sendtype 1 gets commands here. Any other sendtype ends with just
                // "changePwd".
                if(device.sendtype==1) {
                    for(String k: new String[]{"spd","spd0","run","vib","S71173"}) {
                        listCommand.add(k);
                    }
                }
                addDictCommand(R.string.upload_frequency, "run");

            }
            else if(device.devicetype==6) {
                if(device.sendtype==1) {
                    String[] str;
                    // Models 163 and 164 use the "openORClose_YSJA" variant. All other models use
                    // "openORClose_YSJ".
                    if(model==163 || model==164){
                        str = new String[]{"openORClose_YSJA","work_YSJ","upload_YSJ"};
                    }else{
                        str = new String[]{"openORClose_YSJ","work_YSJ"	,"upload_YSJ"};
                    }
                    for(String k: str) {
                        listCommand.add(k);
                    }
                }
            }
            else if(device.devicetype==7) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"808DYD","808HFYD","808DXH","808SPEED"}) {
                        listCommand.add(k);
                    }
                }
            }

            listCommand.add("changePwd");
        }else if(type==1) {
            // Device types 5, 6 and 7 have no branch in type 1, so they get only "changePwd".
            if(device.devicetype==1) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"pwd","sos%@","222","RST","format","LAG","time","201","301"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"pwd","apn","sos%@","gprs","t","notn","222","RST","format","LAG","time","201","301","PARAM1","PARAM2"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==2) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"sos%@","auto1",
                            "auto0","pwr1","pwr0",
                            "spd","spd0","tim","222","LAG","time","RST","format"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"apn","sos%@","auto1",
                            "auto0","pwr1","pwr0",
                            "spd","spd0","tim","222","LAG","time","RST","format","PARAM1","PARAM2"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==3) {
                for(String k: new String[]{"pwd",
                        "auto1","auto0","pwr1","pwr0","tim","sos%@",
                        "gprs","222","RST","format","LAG","time","almcall","201","301","STATUS","PARAM1","PARAM2",
                        "acclt","accrt"}) {
                    listCommand.add(k);
                }
            }else if(device.devicetype==4) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }
            }
            listCommand.add("changePwd");
        }else if(type==2){
            // Type 2 does not append "changePwd".
            if(device.devicetype==6) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"vib_YSJ","vib_YSJ_open","vib_YSJ_close"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==7) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"808SF","808CF"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.sendtype==1 || device.sendtype==2 || device.sendtype==3) {
                String[] str;
                if(model==21) {
                    // Model 21 uses the "BSJSF"/"BSJCF" pair and calls loadData immediately. Other
                    // models use "sf"/"cf".
                    str = new String[]{"BSJSF","BSJCF"};loadData();
                }else {
                    str = new String[]{"sf","cf"};
                }
                for(String k: str) {
                    listCommand.add(k);
                }
            }
        }

        // This runs after every type branch. It strips SMS-only queries from devices with sendtype
        // 1, except device types 1 and 4.
        if(device.devicetype!=1&&device.devicetype!=4) {
            if(device.sendtype==1) {
                String[] str = new String[]{"SOS","123","where", "t", "notn", "DOMAIN", "almcall", "STATUS", "gprs"};
                for(String k: str) {
                    // List.remove(Object) drops only the first equal entry, so a key added twice
                    // would keep one copy. Removing a key that was never added leaves the list
                    // unchanged.
                    listCommand.remove(k);
                }
            }
        }




        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }

        });

        addIcon();

        listView = (ListView) findViewById(R.id.listView);
        myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);
        // A cache colour hint of 0 is transparent. The list background then shows through while
        // scrolling instead of a solid fill.
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1, int position, long arg3)
            {
                // The tapped position is stored in TPosition as well as passed straight to
                // showAlertDialog.
                TPosition = position;
                showAlertDialog(position);
            }
        });

        // 发送监听
        sendReceiver = new SMSReceiver();
        // Both receivers are registered here, once listCommand and the list view are set up.
        IntentFilter send_intentFilter = new IntentFilter(ACTION_SMS_SEND);
        registerReceiver(sendReceiver, send_intentFilter);

        // 送达监听
        deliveryReceiver = new SMSReceiver();
        IntentFilter delivery_intentFilter = new IntentFilter(ACTION_SMS_DELIVERY);
        registerReceiver(deliveryReceiver, delivery_intentFilter);

        // These device types and models call loadData once setup is complete. Model 159 and the
        // type-2 model-21 path already called it earlier.
        if(device.devicetype == 6||device.devicetype ==7||model == 67||model==69||model==72||model==129||model==130) {
            loadData();
        }
    }
}
