/*
 * Runs a job on a new thread behind a progress dialog. BackgroundJob listens for the activity's
 * destruction and posts its cleanup to the given handler when the job ends, so the dialog is
 * dismissed on the handler's thread either way.
 */
package com.zennomex.fashion.util.crop;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * 裁剪用的工具方法.
 */
public class Util {

    private Util() {
    }

    /**
     * 显示不可取消的进度框, 在新线程中执行job; job结束或界面销毁时关闭进度框.
     */
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message, Runnable job, Handler handler) {
        // Indeterminate and not cancelable: the user cannot close it while the job runs.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private static class BackgroundJob implements Runnable, MonitoredActivity.LifeCycleListener {
        private final MonitoredActivity mActivity;
        private final ProgressDialog mDialog;
        private final Runnable mJob;
        private final Handler mHandler;
        private final Runnable mCleanupRunner = new Runnable() {
            public void run() {
                mActivity.removeLifeCycleListener(BackgroundJob.this);
                // These checks make a second run harmless, for example when the job ends after the
                // activity was destroyed.
                if (mDialog.getWindow() != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            mActivity = activity;
            mDialog = dialog;
            mJob = job;
            mHandler = handler;
            mActivity.addLifeCycleListener(this);
        }

        public void run() {
            try {
                mJob.run();
            } finally {
                // In finally, so the dialog closes even when the job throws.
                mHandler.post(mCleanupRunner);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            mCleanupRunner.run();
            // Drops a cleanup already posted so it does not run a second time.
            mHandler.removeCallbacks(mCleanupRunner);
        }
    }
}
