/*
 * Shows a web page or an HTML string in a WebView under a titled action bar, and turns links with
 * the ssz scheme into in-app screens. Callers start it through newInstance, which packs the url,
 * title and share flag as extras, and initDataBundle reads them back before viewCreated sets up
 * the WebView and picks what to load. gotoLocalPage serves both the first load and every link the
 * page follows, and it may rewrite _data_url, which the share task later hands out as the page
 * link. A progress dialog appears when a page starts and the chrome client hides it once progress
 * reaches 100.
 */
package com.zennomex.fashion.view.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseShareActivity;

import java.util.List;
import java.util.Observable;

public class WebViewActivity extends BaseShareActivity<JsonModel<NetHandler>> {

	@InjectView(R.id.web_view)
	private WebView _webview;

	@InjectData
	private String _data_url;

	@InjectData
	private String _data_title;

	/**
	 * Defaults to true, so the share action appears unless a caller passes false; initDataBundle
	 * falls back to the same default when the extra is absent.
	 */
	@InjectData
	private boolean needShared = true;

	/**
	 * Loaded only when no url is present, as an HTML string with no base url.
	 */
	@InjectData
	private String _data_html;

	/**
	 * Starts the screen for a result with the share flag left at its default (shown), then plays
	 * the enter and exit animations.
	 */
	public static final void newInstance(Activity activity, String title, String url, int requestcode) {
		Intent it = new Intent(activity, WebViewActivity.class);
		it.putExtra(DATA_URL, url);
		it.putExtra(DATA_TITLE, title);
		activity.startActivityForResult(it, requestcode);
		activity.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}

	/**
	 * Same as the other overload but also passes needShared, so false hides the share action.
	 */
	public static final void newInstance(Activity activity, String title, String url, int requestcode, boolean needShared) {
		Intent it = new Intent(activity, WebViewActivity.class);
		it.putExtra(DATA_URL, url);
		it.putExtra(DATA_TITLE, title);
		it.putExtra(NEED_SHARED, needShared);
		activity.startActivityForResult(it, requestcode);
		activity.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
	}

	/**
	 * Extra keys shared by newInstance and initDataBundle; both sides must use the same strings or
	 * the values arrive as null.
	 */
	private final static String DATA_URL = "data_url";
	private static final String DATA_TITLE = "data_title";
	private static final String DATA_HTML = "data_html";
	private static final String NEED_SHARED = "shared";

	@Override
	public int getLayoutID() {
		return R.layout.hf_web_view;
	}

	@Override
	public void initDataBundle(Bundle data) {
		// A null bundle leaves the field defaults in place, so needShared stays true.
		if (data != null) {
			_data_url = data.getString(DATA_URL);
			_data_title = data.getString(DATA_TITLE);
			_data_html = data.getString(DATA_HTML);
			needShared = data.getBoolean(NEED_SHARED, true);
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void viewCreated() {
		setHomeAction(false);
		// A missing or empty title falls back to the app name.
		if (TextUtils.isEmpty(_data_title)) {
			setTitle(R.string.app_name);
		} else {
			setTitle(_data_title);
		}
		if (needShared) {
			addAction(R.drawable.nav_icon_share, R.drawable.nav_icon_share);
		}
		_webview.getSettings().setJavaScriptEnabled(true);
		_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.e(TAG, "onProgressChanged " + newProgress);
				// Only progress of 100 hides the dialog, so a page that stalls below that leaves
				// it showing.
				if (newProgress >= 100) {
					hideDialogProgress();
				}
			}
		});
		Utils.setWebViewZoomDensity(_webview.getSettings());
		_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "shouldOverrideUrlLoading " + url);
				boolean gotoLocal = gotoLocalPage(url);
				if (!gotoLocal) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showDialogProgress();
				Log.e(TAG, "onPageStarted " + url + " " + favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e(TAG, "onPageFinished " + url);
			}
		});
		if (_data_url != null && _data_url.length() > 0) {
			boolean gotoLocal = gotoLocalPage(_data_url);
			if (!gotoLocal) {
				showDialogProgress();
				_webview.loadUrl(_data_url);
			}
		} else if (_data_html != null && _data_html.length() > 0) {
			try {
				_webview.loadDataWithBaseURL(null, _data_html, "text/html", "utf-8", null);
				showDialogProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Launched from a link: the screen finishes when gotoLocalPage reports the link as
			// handled, and otherwise loads the url a web link gave.
			boolean gotoLocal = gotoLocalPage(getIntent().getDataString());
			if (gotoLocal) {
				finish();
			} else if (!TextUtils.isEmpty(_data_url)) {
				showDialogProgress();
				_webview.loadUrl(_data_url);
			}
		}
	}

	// Handles ssz:// links inside the app; returns true when the link was handled here.
	private boolean gotoLocalPage(String url) {
		boolean intercept = false;
		if (TextUtils.isEmpty(url)) {
			return intercept;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (scheme != null && scheme.equals("ssz")) {
			String host = uri.getHost();
			// A link with the scheme but no host counts as handled, so callers load nothing.
			if (host == null) {
				intercept = true;
				return intercept;
			}
			// The web host is not intercepted: it stores the url query parameter in _data_url and
			// returns false, leaving the load to the caller.
			if ("web".equals(host)) {
				_data_url = uri.getQueryParameter("url");
			} else if ("product".equals(host)) {
				intercept = true;
				List<String> vals = uri.getPathSegments();
				Intent intent = new Intent();
				intent.putExtra("id", vals.get(0));
				BaseActivity.newInstance(this, intent, BaseActivity.ActivityType.hf_product_detail, 0);
				// Finishing after starting the new screen means that back returns past this
				// WebView.
				finish();
			} else if ("theme".equals(host)) {
				intercept = true;
				List<String> vals = uri.getPathSegments();
				Intent intent = new Intent();
				intent.putExtra("theme_id", vals.get(0));
				BaseActivity.newInstance(this, intent, BaseActivity.ActivityType.hf_product, 0);
				finish();
			}
		}
		return intercept;
	}

	@Override
	public void onResumeView() {
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel() {
		// Returns null because this screen makes no requests through a JsonModel.
		return null;
	}

	@Override
	public void onDestroy() {
		// Detaches the WebView from its parent layout before destroying it. The try block catches
		// failures here so that super.onDestroy still runs.
		if (_webview != null) {
			try {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.hf_web_view);
				if (layout != null) {
					layout.removeView(_webview);
				}
				_webview.removeAllViews();
				_webview.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		_webview = null;
		super.onDestroy();
	}

	@Override
	public void update(int reqID, Observable observable, Object data) {
	}

	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void onActionBarItem(int id) {
		// The share icon's drawable id doubles as the action id, matching the addAction call in
		// viewCreated.
		if (R.drawable.nav_icon_share == id) {
			SharedWeb share = new SharedWeb();
			share.execute();
		}
	}

	/**
	 * Produces an empty image url in the background, then on the UI thread hands openShare the
	 * current _data_url and title. Because onPostExecute reads the fields at that moment, a url
	 * rewritten by gotoLocalPage is the one that gets shared.
	 */
	private class SharedWeb extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			WebViewActivity.this.openShare(new ShareData() {

				@Override
				public String getUrl() {
					return _data_url;
				}

				@Override
				public String getName() {
					return _data_title;
				}

				@Override
				public String getShareImageurl() {
					return result;
				}
			});
		}
	}

}
