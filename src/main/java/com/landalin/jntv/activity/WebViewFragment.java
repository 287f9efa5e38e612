/*
 * Shows one web page in a WebView that swaps places with an error panel. The page address comes
 * from the fragment arguments under html_location. onCreateView wires the views and WebView
 * settings and stores the address; onResume then shows the page and loads it, so the page reloads
 * on every resume. The WebViewClient keeps clicked links inside the same WebView and switches to
 * the error panel when a load fails.
 */
package com.landalin.jntv.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jialan.guangdian.view.R;

public class WebViewFragment extends Fragment
{
	private WebView mAll = null;
	/**
	 * Argument key under which callers put the page address; onCreateView reads it once.
	 */
	public static final String html_location = "html_location";
	private String mUrl;
	private LinearLayout mEmptyLayout;
	private TextView mEmptyMsg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_web, container, false);
		mAll = (WebView) view.findViewById(R.id.webview);
		mEmptyLayout = (LinearLayout)view.findViewById(R.id.ll_empty);
		mEmptyMsg = (TextView)view.findViewById(R.id.empty_message);
		mEmptyMsg.setText("获取服务器数据失败，请检查网络设置~");
		mAll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mAll.getSettings().setJavaScriptEnabled(true);
		mAll.getSettings().setDomStorageEnabled(true); 
		mAll.getSettings().setAllowFileAccess(true);
		mAll.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mEmptyLayout.setVisibility(View.INVISIBLE);
				mAll.setVisibility(View.VISIBLE);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the page is hidden and the network-failure message is shown
				// until the next clicked link or reload on resume.
				mEmptyLayout.setVisibility(View.VISIBLE);
				mAll.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// With caching off, each resume fetches the page again from the network.
		mAll.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mAll.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Throws if the fragment was created without an arguments bundle; a bundle without the key
		// leaves mUrl null.
		mUrl = getArguments().getString(html_location);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Resets to the page view before loading, so the error panel from a previous visit stays
		// hidden unless this load fails too.
		mEmptyLayout.setVisibility(View.INVISIBLE);
		mAll.setVisibility(View.VISIBLE);
		mAll.loadUrl(mUrl);
	}
}
