package com.LORRINOR.DTracker.bin;

/**
 * Token response holder; every value, including expires_in, is kept as a String. In the sample,
 * expires_in 2592000 counts seconds as in OAuth 2.0, which is 30 days, so parse it before any
 * arithmetic.
 */
public class BaiduVoiceBin {

    /**
     * refresh_token : <REFRESH_TOKEN>
     * expires_in : 2592000
     * scope : public brain_all_scope vis-classify_flower wise_adapt brain_ocr_scope vis-classify_car brain_speech_realtime brain_speech_realtime_result brain_speech_file brain_speech_file_result audio_voice_assistant_get audio_tts_post brain_object_detect brain_logo_detect brain_animal_classify brain_plant_classify brain_dishes_classify brain_ingredient brain_driving_behavior brain_object_detect_advanced brain_body_detect brain_car_detect_advanced brain_multi_object_detect brain_realtime_logo brain_logo_detect_common brain_logo_add brain_logo_delete lightservice_public hetu_basic lpq_新 cop_helloScope ApsMisTest_Test权限 vis-ocr_虚拟人物助理 idl-video_虚拟人物助理 idl-voice_虚拟人物助理 smartapp_snsapi_base smartapp_mapp_dev_manage lebo_resource_base lightcms_map_poi kaidian_kaidian ApsMis_fangdi_permission smartapp_PARAMETER smartapp_POI_DATA smartapp_app_info brain_nlp_scope smartapp_opensource_openapi smartapp_opensource_recapi
     * session_key : <SESSION_KEY>
     * access_token : <ACCESS_TOKEN>
     * session_secret : <SESSION_SECRET>
     */

    public String refresh_token;
    public String expires_in;
    public String scope;
    public String session_key;
    public String access_token;
    public String session_secret;
}
