/*
 * Shows the shop page from MyConfig.getShoppingUrl() in a WebView, with a left SlidingMenu holding
 * a SampleListFragment that opens from the btnMenu button or the menu key. The menu's open and
 * close listeners keep the button's selected state and swipe enabling in step, so other code reads
 * the button to know whether the menu is open. The back key first walks back through web history,
 * and otherwise needs two presses within three seconds to quit the whole app through ExitAppUtils.
 */
package com.belrilor.P2P;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belrilor.P2P.global.MyConfig;

import java.util.TimerTask;

public class ShoppingActivity extends FragmentActivity {
	WebView webView;
	SlidingMenu menu;
	/**
	 * Back presses still needed to quit; reset to 2 three seconds after a first press.
	 */
	int press_exit_num = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ExitAppUtils.exit in quit can close this activity too.
		ExitAppUtils.getInstance().addActivity(this);
		setContentView(R.layout.shopping_activity);
		overridePendingTransition(R.anim.menlistfadein, R.anim.menlistfadeout);
		initSliderMenu();

		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.loadUrl(MyConfig.getShoppingUrl());

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// 设置setWebChromeClient对象
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 载入进度改变而触发
				if (newProgress == 100) {
					progressBar.setVisibility(View.INVISIBLE); // 如果全部载入,隐藏进度条
				}
			}
		});
		// 设置 setWebViewClient 对象
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false keeps link navigation inside this WebView instead of handing the
				// URL to another app.
				return false;
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_user, menu);
		return true;
	}

	private void initSliderMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidth(20);
		menu.setShadowDrawable(R.drawable.shadow);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Half the screen width of content stays visible while the menu is open, e.g. 360 of 720
		// pixels.
		int mOffset = (dm.widthPixels / 2);
		menu.setBehindOffset(mOffset);
		menu.setFadeDegree(.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		// Swiping is off while the menu is closed and is turned on in onOpen so the user can swipe
		// it shut.
		menu.setSlidingEnabled(false);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SampleListFragment(this))
				.commit();

		final Button menuButton = (Button) findViewById(R.id.btnMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.isSelected()) {
					menu.showContent(true);
					v.setSelected(false);
				} else {
					menu.showMenu(true);
					v.setSelected(true);
				}
			}
		});

		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				menuButton.setSelected(true);
				menu.setSlidingEnabled(true);
			}
		});

		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				menuButton.setSelected(false);
				menu.setSlidingEnabled(false);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent keyEvent) {

		boolean dealt = false;

		switch (keyCoder) {

		case KeyEvent.KEYCODE_MENU:

			// Reads the button's state because showMenu and showContent fire the open and close
			// listeners, which update it.
			if (!findViewById(R.id.btnMenu).isSelected()) {
				menu.showMenu(true);
				menu.setSelected(true);
			} else {
				menu.showContent(true);
				menu.setSelected(false);
			}
			dealt = true;

			break;

		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
				dealt = true;
			} else {
				// Trace: the first press takes 2 to 1, shows the toast and schedules a reset; a
				// second press within 3000 ms takes 1 to 0 and quits, with the toast shown on that
				// press too.
				press_exit_num--;
				Toast toast = Toast.makeText(ShoppingActivity.this,
						R.string.press_again_to_exit, Toast.LENGTH_LONG);
				toast.show();
				dealt = true;
				if (press_exit_num == 0) {
					quit();
				} else {
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									press_exit_num = 2;
								}
							});
						}
					};
					// The Handler is made on the main thread here, so the task already runs there
					// before posting the reset.
					new Handler().postDelayed(task, 3000);//3000毫秒后启动任务
				}
			}
			break;

		default:

			dealt = super.onKeyDown(keyCoder, keyEvent);
		}

		return dealt;
	}
	private void quit(){
		System.out.println("kill process");
		finish();
		// finish() closes this activity before ExitAppUtils closes the others it tracks.
		ExitAppUtils.getInstance().exit();
	}

}
