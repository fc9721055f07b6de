/*
 * Program is the Application object, and it publishes itself through a static reference so that
 * static helpers can reach the application context: the toast methods here and
 * SharedDataBase.getInstance. It keeps a static list of activities that register and unregister
 * themselves, and exit finishes them and ends the process. onCreate installs
 * CaughtExceptionHandler as the default handler, and that handler calls exit(1) on a new thread
 * after any uncaught exception.
 */
package com.zennomex.fashion;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class Program extends Application {

    @SuppressWarnings("unused")
	static final String TAG = Program.class.getSimpleName();
    
    private static Program instance;

    private static ArrayList<Activity>  activities = new ArrayList<Activity>();
    
    private CaughtExceptionHandler caughtHandler;

    /**
     * The static reference is set when the platform constructs the Application, which is before
     * onCreate; instance() returns null until then.
     */
    public Program(){
        instance = this;
    }

    public static Program instance(){
        return instance;
    }
    
    public String getVersionName(){
        ApplicationInfo info = this.getApplicationInfo(); 
        PackageManager pm = this.getPackageManager(); 
        // Falls back to "1.0.0" only when the package lookup throws; a successful lookup returns
        // pi.versionName as is.
        String versionName = "1.0.0";
        try {
        	PackageInfo pi = pm.getPackageInfo(info.packageName, 0); 
        	versionName = pi.versionName;
        } catch (Exception e) { 
        	e.printStackTrace(); 
        }
        return versionName;
    }
    
    public void addActivity(Activity activity){
        activities.add(activity);
    }

    public void removeActivity(Activity activity){
        activities.remove(activity);
    }
    
    public static void showToastError(String error) {
        // A null or empty message shows the string resource instead, so callers can pass a missing
        // server error straight through.
        if(TextUtils.isEmpty(error)){
            showToast(R.string.tp_toast_net_error);
        }else{
            showToast(error);
        }
    }
    
    public static void showToast(int id) {
        Toast.makeText(Program.instance().getApplicationContext(), id, Toast.LENGTH_SHORT).show();
    }
    
    public static void showToast(String msg) {
        Toast.makeText(Program.instance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }   
    
    @Override
    public void onCreate() {
        super.onCreate();
        caughtHandler = new CaughtExceptionHandler();
        // Every thread that has no handler of its own now sends crashes to CaughtExceptionHandler,
        // which ends in exit(1).
        Thread.setDefaultUncaughtExceptionHandler(caughtHandler);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Finishes each registered activity that is not already finishing, clears the list, then ends
     * the process with the given code; any exception in the loop is swallowed so System.exit is
     * still reached.
     */
    public void exit(int id) {
        try {
            for (Activity activity : activities) {
            	if (activity != null && !activity.isFinishing()) {
            		activity.finish();
            	}
            }
            activities.clear();
        } catch (Exception e) {
        }
        System.exit(id);
    }
}
