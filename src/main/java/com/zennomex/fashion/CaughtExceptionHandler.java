package com.zennomex.fashion;

import android.util.Log;

public class CaughtExceptionHandler implements
        Thread.UncaughtExceptionHandler {
	
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            Log.e("CaughtExceptionHandler", "ex:" + e);
            e.printStackTrace();     
            // handleException returns false only for a null throwable. Only in that case is the
            // exception passed on to the current default handler.
            if(!handleException(e)){
            	Thread.UncaughtExceptionHandler ueHandler = Thread.getDefaultUncaughtExceptionHandler();
                if (ueHandler != null) {
                	ueHandler.uncaughtException(t, e); 
                }
            }
            // The exit is started on a fresh thread, not on the thread that threw. It runs after
            // logging is done.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Program.instance().exit(1);
                }
            };
            thread.start(); 
        } catch (Exception exception) {
            // ignore all exceptions
        }              
    }   
    
	private boolean handleException(Throwable ex){
    	if (ex == null) {
    	    return false;
    	}    	
    	
        return true;
    }
}
