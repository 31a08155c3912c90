/*
 * Shows one notice's detail and lets the user collect or share it. The Notity passed in the
 * launching Intent supplies the Guid, and GetNotityDetail is requested from the web service. Every
 * img tag in the returned HTML is restyled to full width, and the result is rendered in a WebView.
 * The collect button toggles the notice's collected flag through the Collection call, refreshes
 * the star icon, and sets an activity result carrying the row position and the new flag. Sharing
 * builds a link from the notice Guid and hands the title, processed content and cover to the share
 * popup.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixnonix.app.R;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Notity;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StrUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.wxapi.WxShareUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MessageActivity extends BaseActivity {

	/**
	 * The notice received as the "notity" Serializable extra. Its content is replaced by the
	 * restyled HTML once loading finishes, and collection() flips its collectioned flag.
	 */
	private Notity notity;

	private WebView webView;
	private ProgressBar progressView;
	private ImageView imageViewSC;
	private WebServiceRequest webServiceRequest;
	private WxShareUtils wxShareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		webServiceRequest = new WebServiceRequest();
		initView();
		// getDetail reads notity.Guid, so initView must run first to fill notity from the intent.
		getDetail();
	}

	private void initView() {
		initTileView("详情");
		wxShareUtils = new WxShareUtils();
		progressView = (ProgressBar) findViewById(R.id.progress);
		// The launching Intent must carry this extra, because every later step dereferences
		// notity.
		notity = (Notity) getIntent().getSerializableExtra("notity");
		// Notices of type "1" hide the share button, so its listener below can never be tapped for
		// them.
		if (notity.type.equals("1")) {
			findViewById(R.id.rl_share).setVisibility(View.GONE);
		}
		findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = findViewById(R.id.rl_back);
				String url = String.format(Constants.address("http://203.0.113.10:9989/#/NoticeDetail/%s"), notity.Guid);
				// notity.content holds the restyled detail HTML if the detail load has finished,
				// so sharing uses the loaded page rather than the list's copy.
				String htmlContent = StrUtil.getHtmlContent(notity.content);
				wxShareUtils.showPopupWindow(MessageActivity.this, view, url, notity.title, htmlContent, notity.cover);
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true); // 支持js
		webView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setSupportZoom(false);

		imageViewSC = (ImageView) findViewById(R.id.iv_sc);
		findViewById(R.id.rl_collection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling a collection asks for confirmation first, while collecting goes
				// straight to the request. Both paths call the same collection(), which decides
				// the direction from the current flag.
				if (notity.collectioned) {
					showAlertDialog("确定取消收藏?", "确定", R.color.base_color, new PositiveButtonClick() {
						@Override
						public void onClick() {
							collection();
						}
					});
				} else {
					collection();
				}
			}
		});
		setImg();
	}

	private void getDetail() {
		List<WebParam> webParams = new ArrayList<WebParam>();
		webParams.add(new WebParam("Guid", notity.Guid));
		webServiceRequest.webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetNotityDetail", webParams, new WebServiceCallBack() {
			@Override
			public void webserviceCallSucess(String methodName, String result) {
				String content = result;
				try {
					// If parsing or rewriting throws, content still holds the raw result, so the
					// page loads unstyled instead of failing.
					Document document = Jsoup.parse(result);
					Elements elements = document.getElementsByTag("img");
					for (Element element : elements) {
						element.removeAttr("style");
						// Replacing any inline size makes each image scale to the view width. For
						// example, a 1200-pixel-wide picture shrinks to fit a phone screen, and
						// its height follows proportionally.
						element.attr("style", "height: auto; width: 100%;");
					}
					content = document.html();
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadContent(content);
			}

			@Override
			public void webserviceCallFailed(String methodName, String result) {
				// loadContent treats this exact string as the signal to show the error view.
				loadContent("loadFail");
			}
		});
	}

	private void loadContent(String content) {
		if (content.equals("loadFail")) {
			progressView.setVisibility(View.GONE);
			findViewById(R.id.view_load_fail).setVisibility(View.VISIBLE);
		} else {
			notity.content = content;
			// The progress bar stays visible until the page reports 100 percent, and intermediate
			// values are ignored.
			webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView webView, int newProgress) {
					if (newProgress == 100) {
						progressView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void setImg() {
		// Chooses the star icon from the current flag. It runs at start-up and again after each
		// successful toggle.
		if (notity.collectioned) {
			imageViewSC.setImageResource(R.mipmap.shoucang_true);
		} else {
			imageViewSC.setImageResource(R.mipmap.shoucang_false);
		}
	}

	private void collection() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Each request gets a fresh random Guid, and RecordID ties the record to this notice.
			// The Type value is sent as the constant 2.
			jsonObject.put("Guid", UUID.randomUUID().toString());
			jsonObject.put("NetID", SharedPreUtil.read("NetID"));
			jsonObject.put("RecordID", notity.Guid);
			jsonObject.put("Type", 2);
			jsonObject.put("CreateTime", dfTime.format(new Date()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<WebParam> webParams = new ArrayList<>();
		webParams.add(new WebParam("strJson", jsonObject.toString()));
		showDialog("请稍等...");
		new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "Collection", webParams, new WebServiceCallBack() {
			@Override
			public void webserviceCallSucess(String methodName, String result) {
				dismissDialog();
				// Success is judged only by the reply containing "true" somewhere in the text.
				if (result.contains("true")) {
					if (notity.collectioned) {
						notity.collectioned = false;
						makeToast("已取消");
					} else {
						notity.collectioned = true;
						makeToast("已收藏");
					}

					setImg();

					Intent data = new Intent();
					Bundle bundle = new Bundle();
					// Echoes the launching position (default 0) back with the new flag, so the
					// caller knows which row changed. setResult only records the result; it is
					// delivered when the activity finishes.
					int position = getIntent().getIntExtra("position", 0);
					bundle.putInt("position", position);
					bundle.putBoolean("collectioned", notity.collectioned);
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
				} else {
					makeToastLong("请求失败");
				}
			}

			@Override
			public void webserviceCallFailed(String methodName, String result) {
				dismissDialog();
				makeToastLong("请求失败");
			}
		});
	}
}
