/*
 * Drives one request per instance through the NetStatus states. It reports results to
 * java.util.Observable observers on the thread that created it. commit sends the request, resends
 * it, or replays a stored reply, depending on the status. Replies arrive on a pool thread through
 * onJsonResponse or onError. setStatus also acts: idle cancels the pending Future, and loaded runs
 * refreshPageView. That method calls the onResponse hook and posts the request id, a data string
 * or an error string to observers. While paused, a reply is kept and only shown on onResume.
 */
package com.zennomex.fashion.net;

import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.util.DeviceUuidFactory;

import java.io.File;
import java.util.Observable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public abstract class NetHandler extends Observable implements IJSONRPCResponseHandler, Parcelable {

	final String TAG = NetHandler.class.getSimpleName();

	protected Future<String> mFuture;
	protected HttpJsonResponse response;
	private HttpJsonRequest request;
	/**
	 * Volatile because it is written on the pool thread by the callbacks and read on the caller's
	 * thread by commit.
	 */
	protected volatile NetStatus status = NetStatus.idle;
	/**
	 * A plain new Handler binds to the creating thread's Looper, so instances must be built on a
	 * thread that has one. Observer notifications then run there.
	 */
	private Handler handler = new Handler();
	private boolean isPause = false;

	public NetHandler(int reqid, String url) {
		request = new HttpJsonRequest(reqid, url, this);
	}

	public void addFileParameter(String name, File value) {
		request.addFileParameter(name, value);
	}

	public void addStringParameter(String name, String value) {
		request.addStringParameter(name, value);
	}

	/**
	 * The token is added only when stored and non-empty, while the device id is always added.
	 */
	public void addToken() {
		String token = SharedDataBase.getInstance().getToken();
		if(!TextUtils.isEmpty(token)){
			request.addStringParameter("token", token);
		}
		request.addStringParameter("device", DeviceUuidFactory.id());
	}

	public void clearRequest() {
		request.clear();
	}

	protected void setValue(String value) {
		request.setValue(value);
	}

	/**
	 * The status becomes loading before the pool thread can deliver a reply, unless the reply wins
	 * that race.
	 */
	protected void onRefresh() {
		Log.e(getCmdStr(), "onRefresh ");
		if (request != null) {
			mFuture = JsonClient.instance().command(request);
			if (mFuture == null) {
				setStatus(NetStatus.failed);
			} else {
				setStatus(NetStatus.loading);
			}
		}
	}

	/**
	 * Forcing resets to idle, which cancels any request in flight and then sends a new one.
	 * Without force, a loading request is left alone, and a failed one is only reset to idle, so a
	 * second commit is needed to resend it.
	 */
	public void commit(boolean force) {
		if (force) {
			setStatus(NetStatus.idle);
		}

		Log.e(getCmdStr(), "commit:{" + status + " force:" + force + " "
				+ response + "}");
		switch (status) {
		case idle:
			onRefresh();
			break;
		case loaded:
		// A stored reply is replayed to observers instead of being fetched again; with no stored
		// reply the request is sent anew.
		case load_success:
			if (response == null) {
				setStatus(NetStatus.idle);
				onRefresh();
			} else {
				refreshPageView();
			}
			break;
		case failed:
			setStatus(NetStatus.idle);
			break;
		default:
			break;
		}
	}

	/**
	 * Subclasses that need the request's opaque value override this version; the default drops the
	 * value.
	 */
	protected void onResponse(JSONObject data,String value) {
		onResponse(data);
	}
	
	protected void onResponse(JSONObject data) {
	}

	protected void refreshPageView() {

		Log.e(getCmdStr(), "refreshPageView status:"+status+" isPause:"+isPause);
		// When paused or with no stored reply this does nothing, and a reply keeps the status
		// loaded so onResume can deliver it later.
		if (!isPause && response != null) {
			if (response.isSucceeded()) {
				// onResponse runs only on the first delivery of a reply. A replay from
				// load_success skips it and only tells observers the request id.
				if (status == NetStatus.loaded) {
					try {
						onResponse(response.getData(),response.getValue());
						if(response.getData().has("data")){
							Object obj = response.getData().get("data");
							if(obj instanceof String){
								// A string payload, which HttpJsonResponse stores under "data",
								// also goes to observers as text, before the request id notice.
								notifyListeners((String)obj);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Dropping the data after the hook means a later replay cannot run onResponse
					// on the same object again.
					response.clear();
				}
				setStatus(NetStatus.load_success);
				notifyListeners(response.getRequestID());
			} else {
				setStatus(NetStatus.failed);
				notifyListeners(response.getErrorStr());
			}
			// The reply is used once; after this, commit without force treats the request as
			// needing a new send.
			response = null;
		}
	}
	/**
	 * Every overload posts to the handler, so observers are always called on the creating thread,
	 * never on the pool thread. setChanged is needed each time because notifyObservers does
	 * nothing without it.
	 */
	public void notifyListeners(final Object _data){
        handler.post(new Runnable() {
            @Override
            public void run() {
            	setChanged();
            	notifyObservers(_data);
            }
        });					
	}
	public void notifyListeners(final String _data){
        handler.post(new Runnable() {
            @Override
            public void run() {
            	setChanged();
            	notifyObservers(_data);
            }
        });					
	}
	public void notifyListeners(final int _data){
        handler.post(new Runnable() {
            @Override
            public void run() {
            	setChanged();
            	notifyObservers(_data);
            }
        });					
	}
	/**
	 * Runs on the pool thread; setting loaded here calls refreshPageView directly on that thread,
	 * and only the observer calls are moved back.
	 */
	@Override
	public void onJsonResponse(int rid, JSONObject data,String value) {
		Log.e(TAG,"onJsonResponse :" + rid);
		Log.e(TAG,"onJsonResponse :" + data);
		response = new HttpJsonResponse(rid, data, value);
		setStatus(NetStatus.loaded);
	}

	@Override
	public void onError(int rid, int code, HttpJsonRequest request) {
		Log.e(TAG,"onError :" + rid +" "+code);
		Log.e(TAG,"request :" + request.getCommand());
		setStatus(NetStatus.failed);
		// Observers receive the cmd_err id, an int, on every failure rather than an error string.
		notifyListeners(Command.cmd_err);
	}

	/**
	 * Assigning the status also triggers work: idle cancels the pending request and loaded
	 * delivers the stored reply. Setting a state therefore has effects beyond the field.
	 */
	protected void setStatus(NetStatus status) {
		this.status = status;
		switch (status) {
		case idle:
			onCancel();
			break;
		case loaded:
			refreshPageView();
			break;
		default:
			break;
		}
	}

	protected void onCancel() {
		if (mFuture != null) {
			// Passing true interrupts the pool thread if the request is already running.
			mFuture.cancel(true);
			mFuture = null;
		}
	}

	/**
	 * Only a paused instance re-runs refreshPageView, which delivers any reply that arrived during
	 * the pause.
	 */
	public void onResume() {
		Log.e(getCmdStr(), "onResume ");

		if (isPause) {
			isPause = false;
			refreshPageView();
		}
		
	}

	public void onPause() {
		Log.e(getCmdStr(), "onPause");
		isPause = true;
	}

	public void onDestroy() {
		Log.e(getCmdStr(), "onDestroy");
	}

	private String getCmdStr() {
		return request == null ? "# " + this.getClass().getSimpleName() : request.getCommand();
	}
}
