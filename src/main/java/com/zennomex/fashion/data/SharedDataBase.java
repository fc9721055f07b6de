/*
 * SharedDataBase is a lazily created singleton over the private preferences file "fashion", opened
 * through Program's application instance. Every write goes through the private setDB, which picks
 * the put method by the value's runtime type and commits synchronously, returning the commit
 * result. Getters supply fixed defaults: "" for strings, -1 for numbers, and false or true for
 * booleans depending on the method. Setters that take several values write them into one editor so
 * they commit together. The isFirst methods are one-shot flags that return true once and then
 * persist false.
 */
package com.zennomex.fashion.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennomex.fashion.Program;

public class SharedDataBase {
    
    /**
     * The public keys can also be used directly with setDB and the getDB methods; the private keys
     * further down are reachable only through their named accessors.
     */
    public static final String DB_PREVIEW_WIDTH = "prew";   
    public static final String DB_PREVIEW_HEIGHT = "preh";
    public static final String DB_PICTURE_WIDTH = "picw";
    public static final String DB_PICTURE_HEIGHT = "pich";
    
    public static final String DB_SUPPORT_OPENGL = "opengl";
    public static final String DB_IS_SYSTEM_CAMERA = "system";
    public static final String DB_IS_SYSTEM_CAMERA_SUCC = "setcamera_success";
    
    public static final String DB_CAMERA_ZOOM_KEY = "zoom_key";
    public static final String DB_CAMERA_MIN_ZOOM = "zoom_min";
    public static final String DB_CAMERA_MAX_ZOOM = "zoom_max";
    public static final String DB_CAMERA_CURRENT_ZOOM = "zoom_current";
    public static final String DB_CAMERA_ZOOM = "zoom";
    
    public static final String DB_CAMERA_FLASH_KEY = "flashkey";
    public static final String DB_CAMERA_FLASH = "flash";
    
    public static final String DB_CAMERA_FIRST = "first";
    public static final String DB_CPU_FREQUENCY = "frequency";
    
    public static final String DB_CAMERA_FRONT_ORIENTATION = "orientation";
    public static final String DB_CAMERA_FRONT = "front";
    
    public static final String DB_HDR = "hdr";
    public static final String DB_MARGIN = "margin";
    public static final String DB_INIT_CAMERA_VERSION = "camera_parameters_version";
    
    public static final String DB_CAMERA_CHANGED = "changed";
    
    private static final String PREFS_NAME = "fashion";
    private static SharedDataBase _instance;
    private SharedPreferences _settings;

    private SharedDataBase(SharedPreferences pref) {
        _settings = pref;
    }

    /**
     * Needs Program.instance() to be set, which holds once the Application has been constructed;
     * the preferences file is opened on the first call only.
     */
    public static SharedDataBase getInstance() {
        if (_instance == null) {
            _instance = new SharedDataBase(Program.instance().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE));
        }
        return _instance;
    }
    
    /**
     * After this call, an instance obtained earlier has a null _settings and every method on it
     * throws, so callers must call getInstance again, which opens the file anew.
     */
    public static void cancelDB(){
        if (_instance != null) {
            _instance._settings = null;
            _instance = null;
        }
    }
    
    /**
     * commit writes to disk synchronously and returns whether it succeeded; a value of an
     * unhandled type (Double, null, a collection) adds nothing to the editor, and the empty commit
     * still runs.
     */
    public boolean setDB(String key, Object value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(key, value, editor);
        return editor.commit();
    }
    
    /**
     * The boxed types checked here are disjoint, so at most one branch runs; an int argument
     * arrives boxed as Integer and is stored with putInt.
     */
    private void setDB(String key, Object value,  SharedPreferences.Editor editor) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            editor.putBoolean(key, b);
        } else if (value instanceof Float) {
            float f = (Float) value;
            editor.putFloat(key, f);
        } else if (value instanceof Integer) {
            int i = (Integer) value;
            editor.putInt(key, i);
        } else if (value instanceof Long) {
            long l = (Long) value;
            editor.putLong(key, l);
        }
    }
    
    public String getDBString(String key){
        // A missing key gives "", so an empty stored value and an absent key look the same to
        // callers.
        return _settings.getString(key, "");        
    }
    
    public boolean getDBBooleanDefValueFalse(String key){
        return _settings.getBoolean(key, false); 
    } 
    
    public boolean getDBBooleanDefValueTrue(String key){
        return _settings.getBoolean(key, true);
    }
    
    public float getDBFloat(String key){
        // -1 is the sentinel for missing numeric keys in this and the next two getters, so a
        // stored -1 cannot be told apart from a key that was never set.
        return _settings.getFloat(key, -1f);
    }
    
    public int getDBInt(String key){
        return _settings.getInt(key, -1);        
    }
    
    public long getDBLong(String key){
        return _settings.getLong(key, -1);
    }
    
    public boolean removeAll(){
        // Removes every key in the file, including the user, camera and first-run keys, in a
        // single commit.
        SharedPreferences.Editor editor = _settings.edit();
        editor.clear();
        boolean ret = editor.commit();
        return ret;
    }
    
    public boolean removeDB(String key){
        SharedPreferences.Editor editor = _settings.edit();
        editor.remove(key);
        return editor.commit();
    }

    private static final String DB_VERSION_TIME = "version_time";
    private static final String DB_HF_WIDTH = "width";
    private static final String DB_HF_HEIGHT = "height";
    
    private static final String DB_FIRST_MAIN = "f_main";
    private static final String DB_FIRST_CAMERA = "f_camera";
    private static final String DB_FIRST_LIST = "f_list";
    private static final String DB_FIRST_LIST_OTHER = "f_list_other";
    private static final String DB_FIRST_DETAIL = "f_detail";
    private static final String DB_FIRST_SHARED = "f_shared";
    private static final String DB_FIRST_PREVIEW = "f_preview";
    
    private static final String DB_USER_TOKEN = "token";
    private static final String DB_USER_ID = "user_id";
    private static final String DB_USER_PHONE = "user_phone";   
    private static final String DB_HEAD_IMAGE = "head_image";
    private static final String DB_MSG_ON = "msg_on";
    private static final String DB_search_history = "search_history";
    
    /**
     * Each key is removed with its own commit, six writes in all; the camera and screen settings
     * are kept.
     */
    public void removeUserData() {
        removeDB(DB_USER_TOKEN);
        removeDB(DB_USER_ID);
        removeDB(DB_USER_PHONE);
        removeDB(DB_HEAD_IMAGE);
        removeDB(DB_MSG_ON);
        removeDB(DB_search_history);
    }
    
    /**
     * The key is absent at first, so the default true is returned and false is written; example:
     * the first call returns true and every later call returns false until removeAll clears the
     * key. The same pattern repeats in the six methods below.
     */
    public boolean isFirstMain(){
        boolean flag = getDBBooleanDefValueTrue(DB_FIRST_MAIN);
        if(flag){
            setDB(DB_FIRST_MAIN, false);
        }
        return flag;
    }
    
    public boolean isFirstCamera(){
        boolean flag = getDBBooleanDefValueTrue(DB_FIRST_CAMERA);
        if(flag){
            setDB(DB_FIRST_CAMERA, false);
        }
        return flag;
    }
    
    public boolean isFirstList(){
        boolean flag = getDBBooleanDefValueTrue(DB_FIRST_LIST);
        if(flag){
            setDB(DB_FIRST_LIST, false);
        }
        return flag;
    }
    
    public boolean isFirstListOther(){
        boolean flag = getDBBooleanDefValueTrue(DB_FIRST_LIST_OTHER);
        if(flag){
            setDB(DB_FIRST_LIST_OTHER, false);
        }
        return flag;
    }
    
    public boolean isFirstDetail(){
        boolean flag = getDBBooleanDefValueTrue(DB_FIRST_DETAIL);
        if(flag){
            setDB(DB_FIRST_DETAIL, false);
        }
        return flag;
    }
    
    public boolean isFirstShared(){
        boolean flag = getDBBooleanDefValueTrue(DB_FIRST_SHARED);
        if(flag){
            setDB(DB_FIRST_SHARED, false);
        }
        return flag;
    }
    
    public boolean isFirstPreview(){
        boolean flag = getDBBooleanDefValueTrue(DB_FIRST_PREVIEW);
        if(flag){
            setDB(DB_FIRST_PREVIEW, false);
        }
        return flag;
    }
    
    public String getUserPhone() {
        return getDBString(DB_USER_PHONE);
    }

    public boolean setUserPhone(String value) {
        return setDB(DB_USER_PHONE, value);
    }
    
    public long getVersionTime() {
        return getDBLong(DB_VERSION_TIME);
    }

    public boolean setVersionTime() {
        // Stores an expiry rather than the current time: 4 * 60 * 60 * 1000 = 14,400,000 ms (four
        // hours) is computed in int, which fits, and is then added to the long from
        // currentTimeMillis.
        return setDB(DB_VERSION_TIME, System.currentTimeMillis() + 4 * 60 * 60 * 1000);
    }
    
    public boolean setSearchHistory(String json) {
        return setDB(DB_search_history, json);
    }
    
    public String getSearchHistory(){
    	return getDBString(DB_search_history);
    }
    
    public boolean setUserId(String value) {
        return setDB(DB_USER_ID, value);
    }

    public String getUserId() {
        return getDBString(DB_USER_ID);
    }
    
    public boolean setToken(String token) {
        return setDB(DB_USER_TOKEN, token);
    }

    public String getToken() {
        return getDBString(DB_USER_TOKEN);
    }
    
    public boolean hasNeedLogin() {
        // Login is needed when the token is absent or empty, since getDBString turns an absent key
        // into "".
        return TextUtils.isEmpty(getToken());
    }
    
    public void setScreenWidth(int width) {
        // The commit result is discarded here and in setScreenHeight; getScreenWidth and
        // getScreenHeight return -1 until these have been called.
        setDB(DB_HF_WIDTH, width);
    }

    public int getScreenWidth() {
        return getDBInt(DB_HF_WIDTH);
    }
    
    public void setScreenHeight(int height) {
        setDB(DB_HF_HEIGHT, height);
    }

    public int getScreenHeight() {
        return getDBInt(DB_HF_HEIGHT);
    }
    
    public boolean isMsgOn() {
        // Messages count as on until setMsgOn(false) is stored; removeUserData deletes the key,
        // which restores the default of true.
        return getDBBooleanDefValueTrue(DB_MSG_ON);
    }
    
    public boolean setMsgOn(boolean value) {
        return setDB(DB_MSG_ON, value);
    }
    public int getInitCameraParametersVersion(){
        return getDBInt(DB_INIT_CAMERA_VERSION);
    }
    
    public boolean setInitCameraParametersVersion(int value){
        // The setters from here on open their own editor and call the private setDB directly,
        // which has the same effect as the public setDB.
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_INIT_CAMERA_VERSION, value, editor);
        return editor.commit();
    }
    
    public boolean isMargin() {
        return getDBBooleanDefValueFalse(DB_MARGIN);
    }
    
    public boolean setMargin(boolean value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_MARGIN, value, editor);
        return editor.commit(); 
    }
    
    public boolean isHDR() {
        return getDBBooleanDefValueFalse(DB_HDR);
    }
    
    public boolean setHDR(boolean value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_HDR, value, editor);
        return editor.commit(); 
    }
    
    public boolean isCameraFront() {
        // The front camera counts as unselected until true is stored, and
        // getCameraFrontOrientation returns -1 until it is set.
        boolean flag = getDBBooleanDefValueFalse(DB_CAMERA_FRONT);
        return flag;
    }
    
    public boolean setCameraFront(boolean value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_CAMERA_FRONT, value, editor);
        return editor.commit();        
    }
    
    public int getCameraFrontOrientation() {
        return getDBInt(DB_CAMERA_FRONT_ORIENTATION);
    }
    
    public boolean setCameraFrontOrientation(int value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_CAMERA_FRONT_ORIENTATION, value, editor);
        return editor.commit();        
    }
    
    public float getCpuFrequency(){
        return getDBFloat(DB_CPU_FREQUENCY);
    }
    
    public boolean setCpuFrequency(float value){
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_CPU_FREQUENCY, value, editor);
        return editor.commit();
    }
    
    public boolean setCameraFirst(boolean value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_CAMERA_FIRST, value, editor);
        return editor.commit();
    }
    
    public boolean isCameraFirst() {
        // Defaults to true like the isFirst flags, but reading it does not clear it; only
        // setCameraFirst changes the stored value.
        return getDBBooleanDefValueTrue(DB_CAMERA_FIRST);
    }

    public boolean isCameraFlash() {
        return getDBBooleanDefValueFalse(DB_CAMERA_FLASH);
    }
    
    public String getCameraFlashKey() {
        return getDBString(DB_CAMERA_FLASH_KEY);
    }
    
    /**
     * The flag and the key are committed together; a null key is stored as "", so a null key and a
     * never-set key both read back as "".
     */
    public boolean setCameraFlash(boolean value, String key) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_CAMERA_FLASH, value, editor);
        setDB(DB_CAMERA_FLASH_KEY, key == null ? "" : key, editor);
        return editor.commit();
    }
    
    /**
     * All five values go into one editor and one commit, so the flag, key and zoom range are
     * written together; the three ints read back as -1 until this has been called once.
     */
    public boolean setCameraZoom(boolean value, String key, int zoommin, int zoommax, int zoom) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_CAMERA_ZOOM, value, editor);
        setDB(DB_CAMERA_ZOOM_KEY, key == null ? "" : key, editor);
        setDB(DB_CAMERA_MIN_ZOOM, zoommin, editor);
        setDB(DB_CAMERA_MAX_ZOOM, zoommax, editor);
        setDB(DB_CAMERA_CURRENT_ZOOM, zoom, editor);
        return editor.commit();
    }
    
    public boolean isCameraZoom() {
        return getDBBooleanDefValueFalse(DB_CAMERA_ZOOM);
    }
    
    public String getCameraZoomKey(){
        return getDBString(DB_CAMERA_ZOOM_KEY);
    }
    
    public int getCameraMinZoom(){
        return getDBInt(DB_CAMERA_MIN_ZOOM);
    }
    
    public int getCameraMaxZoom(){
        return getDBInt(DB_CAMERA_MAX_ZOOM);
    }
    
    public int getCameraCurrentZoom(){
        return getDBInt(DB_CAMERA_CURRENT_ZOOM);
    }
    
    public boolean isSupportOpengl20(){
        return getDBBooleanDefValueFalse(DB_SUPPORT_OPENGL);
    }
    
    public boolean setSupportOpengl20(boolean support){
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_SUPPORT_OPENGL, support, editor);
        return editor.commit();
    }
    
    public boolean isSystemCamera() {
        // Defaults to true, so the system camera is assumed until false is stored.
        return getDBBooleanDefValueTrue(DB_IS_SYSTEM_CAMERA);
    }
    
    public boolean setSystemCamera(boolean value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_IS_SYSTEM_CAMERA, value, editor);
        return editor.commit();
    }
    
    public boolean setCameraSuccess(boolean value) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_IS_SYSTEM_CAMERA_SUCC, value, editor);
        return editor.commit();
    }
    
    public boolean getCameraSuccess(){
        // Reads the key directly with a default of true, as getDBBooleanDefValueTrue would.
        return _settings.getBoolean(DB_IS_SYSTEM_CAMERA_SUCC, true);
    }
    
    public int getPreviewWidth() {
        return getDBInt(DB_PREVIEW_WIDTH);
    }
    
    public int getPreviewHeight() {
        return getDBInt(DB_PREVIEW_HEIGHT);
    }
    
    public int getPictureWidth() {
        return getDBInt(DB_PICTURE_WIDTH);
    }
    
    public int getPictureHeight() {
        return getDBInt(DB_PICTURE_HEIGHT);
    }
    
    /**
     * Width and height share one commit, so both values are written together; the same holds for
     * setPictureSize.
     */
    public boolean setPreviewSize(int w, int h) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_PREVIEW_WIDTH, w, editor);
        setDB(DB_PREVIEW_HEIGHT, h, editor);
        return editor.commit();
    }
    
    public boolean setPictureSize(int w, int h) {
        SharedPreferences.Editor editor = _settings.edit();
        setDB(DB_PICTURE_WIDTH, w, editor);
        setDB(DB_PICTURE_HEIGHT, h, editor);
        return editor.commit();
    }
    
    public String getHeadImage(){
        return getDBString(DB_HEAD_IMAGE);
    }
    
    public boolean setHeadImage(String value){
        return setDB(DB_HEAD_IMAGE, value);
    }
}
