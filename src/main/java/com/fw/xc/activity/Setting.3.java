package com.fw.xc.activity;

import android.app.Activity;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the settings of the device selected in AppData. Results come back through the
 * WebServiceListener callbacks on this activity.
 */
public class Setting extends Activity implements WebService.WebServiceListener {

	/**
	 * Icon image map
	 */
	private Map<String, Integer> iconMap;

	/**
	 * Add icon to the hash-map
	 */
	private void addIcon() {
		// Keys are the resolved text of string resources in the current locale, not resource ids.
		// A lookup only matches text produced under the same locale. If two resources resolve to
		// the same text, the later put silently overwrites the earlier icon. Each call replaces
		// the whole map, so calling again after a locale change rebuilds the keys.
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(R.string.Set_Master_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.GPS_work_hours),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.upload_interval),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.GPS_on),
				R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.GPS_off),
				R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.sentinel_tracking),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.sentinel_tracking_close),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_tracking),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_GPS_on),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_GPS_off),
				R.drawable.ic_fortification);
		iconMap.put(
				getResources().getString(R.string.Restore_factory_settings),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.back_wake_up_set),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.upload_frequency),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Delete_Master_number),
				R.drawable.ic_number);

		iconMap.put(getResources().getString(R.string.Set_SOS_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Delete_SOS_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Search_SOS_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Revise_password),
				R.drawable.ic_number);

		// Entries sharing an icon are grouped by feature. Several features reuse ic_number,
		// ic_fortification, ic_upload and ic_speeding, so an icon alone does not identify the
		// setting.
		iconMap.put(getResources().getString(R.string.reg),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.close_door),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.open_door),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.ARM),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.DimARM),
				R.drawable.ic_disarm);
		iconMap.put(getResources().getString(R.string.oilon),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.oiloff),
				R.drawable.ic_off_oil);

		iconMap.put(getResources().getString(R.string.Set_APN),
				R.drawable.ic_number);
		iconMap.put(getResources()
				.getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(
				R.string.Auto_DisARM_after_closed_and_rest_10_mins),
				R.drawable.ic_fortification);
		iconMap.put(
				getResources().getString(
						R.string.Start_engine_cut_ARM_by_external_power),
				R.drawable.ic_on_oil);
		iconMap.put(
				getResources().getString(
						R.string.Close_engine_cut_ARM_by_external_power),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.Shake_alarm_timespan),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.Shake_alarm),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.SOS_alarm),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_Move_Alarm),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Disable_Move_Alarm),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_OverSpeed_alarm),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Disable_OverSpeed_alarm),
				R.drawable.ic_speeding);

		iconMap.put(getResources().getString(R.string.SMS_GPRS_mode),
				R.drawable.ic_shock);
		iconMap.put(
				getResources().getString(R.string.Real_time_location_query),
				R.drawable.ic_upload);
		iconMap.put(
				getResources().getString(
						R.string.Lat_lon_positioning_and_web_links),
				R.drawable.ic_upload);
		iconMap.put(
				getResources().getString(
						R.string.Set_auto_continuous_positioningSMS_mode),
				R.drawable.ic_upload);
		iconMap.put(
				getResources().getString(
						R.string.Disable_auto_continuous_positioningSMS_mode),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Set_GEO_Fence),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Delete_GEO_Fence),
				R.drawable.ic_upload);

		iconMap.put(getResources().getString(R.string.Listen_and_talk),
				R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Server_setting),
				R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Restart),
				R.drawable.ic_speeding);
		// Restore_factory_settings was already put with ic_fortification above. HashMap.put
		// replaces the earlier value, so this later entry is the one kept and the key maps to
		// ic_speeding. Moving either line changes which icon shows.
		iconMap.put(
				getResources().getString(R.string.Restore_factory_settings),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Language),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Timezone),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Set_Sleep_mode),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Disable_sleep),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Set_shake_alarm_times),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.Set_monitor_mode),
				R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Set_positioning_mode),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_Current_Status),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_network_parameter),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_other_parameter),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Auto_ARM_time),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.Auto_DisARM_time),
				R.drawable.ic_disarm);
		iconMap.put(getResources().getString(R.string.Move_upload_frequency),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Rest_upload_frequency),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.ACC_ON),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.ACC_OFF),
				R.drawable.ic_off_oil);

		// setfence and removefence are separate resources from Set_GEO_Fence and Delete_GEO_Fence.
		// They get their own keys unless their texts happen to match in a locale, in which case
		// this later put wins.
		iconMap.put(getResources().getString(R.string.setfence),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.removefence),
				R.drawable.ic_disarm);

		iconMap.put(getResources().getString(R.string.timing_upload),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.vibration_mode),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.timing_openOrClose),
				R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.work_model),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.alarmVibration),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.alarmVibrationOpen),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.alarmVibrationClose),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.authorized_person_set),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.call_back),
				R.drawable.ic_return);

		// Oil_on and Oil_off are distinct from oilon and oiloff above. They reuse the same two
		// icons, so either pair resolves consistently.
		iconMap.put(getResources().getString(R.string.Oil_on),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.Oil_off),
				R.drawable.ic_off_oil);

		iconMap.put(getResources().getString(R.string.SMS_alter_number),
				R.drawable.ic_message_remind);
		iconMap.put(getResources().getString(R.string.set_speed_alarm),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Anti_detection_mode),
				R.drawable.ic_tance);
		iconMap.put(getResources().getString(R.string.Remote_restart),
				R.drawable.ic_restart);
		iconMap.put(getResources().getString(R.string.Tracking_mode),
				R.drawable.ic_track);
		iconMap.put(getResources().getString(R.string.vibration_sensitivity),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.shake_level),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.remote_control),
				R.drawable.ic_restart);
		iconMap.put(getResources().getString(R.string.center_phoneNumber),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.vox),
				R.drawable.ic_tance);
		iconMap.put(getResources().getString(R.string.position_regularly),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.close_real_time_location),
				R.drawable.ic_shutdown);

		iconMap.put(getResources().getString(R.string.changePassword),
				R.drawable.ic_changepassword);

		iconMap.put(getResources().getString(R.string.auditory_function),
				R.drawable.ic_listen);
	}

	/**
	 * Load the settings of the selected device
	 */
	private void loadData() {
		// getText returns a CharSequence, and the cast to String only holds while the loading
		// resource has no styling markup. Styled text comes back as a Spanned type, and the cast
		// would throw ClassCastException.
		WebService x = new WebService(this, 0,
				(String) getResources().getText(R.string.loading),
				"GetDeviceSetInfo");
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The selected device is read at the moment of the call. If none is selected, whatever
		// getSelectedDevice returns is sent unchanged under DeviceID.
		param.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		// The listener is registered before SyncGet is issued, so the response has a receiver once
		// the request runs.
		x.addWebServiceListener(this);
		x.SyncGet(param);
	}
}
