/*
 * Lets the user view and change a camera's e-mail alert settings over the IOTC control channel. On
 * creation it finds the camera by the uid passed in the intent, registers as its listener,
 * requests the current SMTP settings and shows a progress dialog until receiveIOCtrlData fills the
 * form from the reply. Saving from the menu packs the form, or the preset for a recognised domain,
 * into one set request. A success reply with alerts enabled offers a test mail, after which status
 * requests repeat while the camera reports progress. The listener registered in getCamera is
 * removed in onDestroy.
 */
package com.belrilor.P2P;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.L;
import com.tutk.IOTC.NSCamera;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EmailAlertActivity extends SherlockActivity implements
		IRegisterIOTCListener {

	/**
	 * Encryption codes double as spinner positions and as the value sent to and read from the
	 * camera; encTypeList is filled in this order, so position n holds code n.
	 */
	private static final int ENCTYPE_NONE = 0;

	private static final int ENCTYPE_SSL = 1;

	private static final int ENCTYPE_TLS = 2;

	private static final int ENCTYPE_STARTTLS = 3;
	/**
	 * Port used when none is known: it fills an empty port field and is kept when the port field
	 * does not parse.
	 */
	private static final int DEFAULT_PORT = 25;

	CheckBox enableCheckBox;
	EditText emailEditText;
	EditText passwordEditText;
	EditText smtpServerEditText;
	EditText smtpPortEditText;
	LinearLayout emailLinearLayout;
	LinearLayout smtpLinearLayout;
	ArrayList<String> emailArray;

	/**
	 * Current encryption code: the spinner sets it, a preset overwrites it in
	 * onOptionsItemSelected, and the set request sends it.
	 */
	private int encType = ENCTYPE_NONE;

	private Spinner enctypeSpinner;

	private ProgressDialog dialog;

	/**
	 * Camera whose uid matched the intent extra; replies from any other camera are ignored.
	 */
	private MyCamera mCamera;

	/**
	 * Preset SMTP server, port and encryption for each recognised mail domain, searched in order
	 * by getNeedServer.
	 */
	private List<EmailModel> emailList = new ArrayList<EmailModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.email_alert);

		emailArray = new ArrayList<String>();
		emailArray.add("qq.com");
		emailArray.add("163.com");
		emailArray.add("126.com");
		emailArray.add("yeah.net");
		emailArray.add("sohu.com");
		emailArray.add("tom.com");
		emailArray.add("21cn.com");
		emailArray.add("aol.com");

		emailList.clear();
		// Only this first preset uses port 465 with SSL; every other preset uses port 25 without
		// encryption.
		emailList.add(new EmailModel("qq.com",
				"smtp.qq.com", 465, ENCTYPE_SSL));
		emailList.add(new EmailModel("163.com",
				"smtp.163.com", DEFAULT_PORT, ENCTYPE_NONE));
		emailList.add(new EmailModel("126.com",
				"smtp.126.com", DEFAULT_PORT, ENCTYPE_NONE));
		emailList.add(new EmailModel("yeah.net",
				"smtp.yeah.net", DEFAULT_PORT, ENCTYPE_NONE));
		emailList.add(new EmailModel("sohu.com",
				"smtp.sohu.com", DEFAULT_PORT, ENCTYPE_NONE));
		emailList.add(new EmailModel("tom.com",
				"smtp.tom.com", DEFAULT_PORT, ENCTYPE_NONE));
		emailList.add(new EmailModel("21cn.com",
				"smtp.21cn.com", DEFAULT_PORT, ENCTYPE_NONE));
		emailList.add(new EmailModel("aol.com",
				"smtp.aol.com", DEFAULT_PORT, ENCTYPE_NONE));

		enableCheckBox = (CheckBox) findViewById(R.id.enableCheckBox);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		smtpServerEditText = (EditText) findViewById(R.id.smtpServerEditText);
		smtpPortEditText = (EditText) findViewById(R.id.smtpPortEditText);
		emailLinearLayout = (LinearLayout) findViewById(R.id.panelEmailSetting);
		smtpLinearLayout = (LinearLayout) findViewById(R.id.panelSmtpSetting);

		// encTypeList is an instance field, initialised at construction before onCreate runs, even
		// though it is declared further down. Adding by index 0 to 3 keeps each label at the
		// position equal to its code.
		encTypeList.clear();
		encTypeList.add(ENCTYPE_NONE, "NONE");
		encTypeList.add(ENCTYPE_SSL, "SSL");
		encTypeList.add(ENCTYPE_TLS, "TLS");
		encTypeList.add(ENCTYPE_STARTTLS, "STARTTLS");
		enctypeSpinner = (Spinner) findViewById(R.id.encTypeSpinner);
		ArrayAdapter<String> encTypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, encTypeList);
		encTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		enctypeSpinner.setAdapter(encTypeAdapter);
		enctypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the spinner position directly as the encryption code, which
						// relies on the list order above.
						encType = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// 选择是否启动警报
		enableCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking hides both panels. Checking shows only the account panel; the
						// SMTP panel is left to the password watcher or to the loaded settings.
						if (isChecked) {
							emailLinearLayout.setVisibility(View.VISIBLE);
						} else {
							emailLinearLayout.setVisibility(View.INVISIBLE);
							smtpLinearLayout.setVisibility(View.INVISIBLE);
						}
					}
				});
		// On each password edit the address is checked again. When its domain has no preset, the
		// SMTP panel is shown and an empty server or port field is pre-filled.
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String emailString = emailEditText.getText().toString();
				if (getNeedServer(emailString) == null) {
					// 显示smtp邮件服务设置的控件
					smtpLinearLayout.setVisibility(View.VISIBLE);
					int index = emailString.indexOf("@");
					Log.i("EmailAlertActivity", "index=" + index
							+ "emailString" + emailString);
					System.out.println(smtpServerEditText.getText().length()
							+ " " + emailString.length());
					// 给邮箱服务和服务器名赋值
					if (smtpServerEditText.getText().length() == 0 && index > 0
							&& index + 1 != emailString.length()) {
						// Runs only when '@' is neither the first nor the last character. For
						// example, with '@' at index 4 of a 12-character address, the server
						// becomes "smtp." plus the 7 characters after it. A server field that
						// already has text is never overwritten.
						emailString = emailString.substring(index + 1);
						emailString = "smtp." + emailString;
						smtpServerEditText.setText(emailString);
					}
					// An empty port field gets 25; a port the user typed is kept.
					if (smtpPortEditText.getText().length() == 0) {
						smtpPortEditText.setText(DEFAULT_PORT + "");
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// getCamera sends the settings request; the progress dialog shown next is closed when the
		// reply arrives.
		getCamera();

		// 显示对话框
		showDialog(getText(R.string.Processing));
	}

	@Override
	protected void onDestroy() {
		// Balances registerIOTCListener in getCamera so the camera stops calling back into a
		// destroyed activity.
		mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/**
	 * Spinner labels indexed by encryption code; onCreate fills them.
	 */
	private List<String> encTypeList = new ArrayList<String>();

	/*************************************
	 * 取得摄像头
	 */
	private void getCamera() {
		// Requires a dev_uid extra. The uid is compared case-insensitively with each camera in
		// VideoList.cameraList, and the first match becomes mCamera and gets this listener.
		String uid = getIntent().getExtras().getString("dev_uid");

		NSCamera camera = null;
		for (int i = 0; i < VideoList.cameraList.size(); i++) {
			camera = VideoList.cameraList.get(i);
			if (uid.equalsIgnoreCase(camera.uid)) {
				mCamera = (MyCamera) camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		// Requests the current settings; the reply arrives as type 16390 in receiveIOCtrlData.
		mCamera.sendIOCtrl(0, 16389,
				AVIOCTRLDEFs.SMsgAVIoctrlExGetSmtpReq.parseContent());
	}

	/**
	 * Returns the first preset whose domain appears anywhere in the given text, or null. The test
	 * is a substring match on the whole address, so a subdomain or a domain inside the local part
	 * also matches.
	 */
	private EmailModel getNeedServer(String server) {
		EmailModel model = null;
		for (int i = 0; i < emailList.size(); i++) {
			if (server.indexOf(emailList.get(i).emailName) >= 0) {
				model = emailList.get(i);
				break;
			}
		}

		return model;
	}

	/**
	 * Closes any dialog still open before showing a new indeterminate, cancelable progress dialog,
	 * so repeated status updates replace each other instead of stacking.
	 */
	private void showDialog(CharSequence message) {
		dismissDialog();
		dialog = ProgressDialog.show(this, "", message, true, true);
	}

	/**
	 * Any exception thrown by dismiss is ignored.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	// 获得邮箱状态请求
	private void getMailStatusReq() {
		// Asks for the test-mail status. The reply arrives as 16396, and that handler sends this
		// request again while sending is in progress, which forms a poll.
		mCamera.sendIOCtrl(0, 16395,
				AVIOCTRLDEFs.SMsgAVIoctrlExGetMailStatusReq.parseContent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one always-visible item labelled with the ok string.
		menu.clear();
		SubMenu m = menu.addSubMenu("");
		MenuItem menuItem = m.getItem();
		menuItem.setTitle(getText(R.string.ok));
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Any menu selection saves, because the item is not checked. The settings are packed and sent,
	 * and a progress dialog waits for the 16392 reply.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 确定

		int isEnableEmail;
		if (enableCheckBox.isChecked()) {
			isEnableEmail = 1;
		} else {
			isEnableEmail = 0;
		}

		String smtpServerString = smtpServerEditText.getText().toString();

		int port = DEFAULT_PORT;

		EmailModel em = getNeedServer(emailEditText.getText().toString());
		// 已知邮箱服务使用预设的smtp设置
		if (em != null) {
			// A recognised domain overrides the typed server and port and also replaces the
			// encType field, so the spinner choice is not sent for preset domains.
			smtpServerString = em.emailSmtp;
			port = em.emailPort;
			encType = em.emaiEncType;
		} else {
			try {
				// An empty or non-numeric port field leaves port at 25.
				port = Integer.parseInt(smtpPortEditText.getText().toString());
			} catch (NumberFormatException npe) {

			}
		}
		String emailString = emailEditText.getText().toString();
		String passwordString = passwordEditText.getText().toString();

		L.i("EmailAlertActivity", "isEnableEmail=  smtpServerString="
				+ smtpServerString + "   port=" + port + "   emailString="
				+ emailString + "   encType" + encType);
		// Packs the enable flag, server, port, sender address, password and encryption code into
		// the body of the set request.
		byte[] setByte = AVIOCTRLDEFs.SmtpSetting.parseContent(isEnableEmail,
				smtpServerString, port, emailString, passwordString, encType);
		// 设置
		mCamera.sendIOCtrl(0, 16391, setByte);

		// Shown directly rather than through showDialog; each branch of the 16392 handler
		// dismisses it.
		dialog = ProgressDialog.show(this, "", getResources().getText(
				R.string.Processing), true, true);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void receiveFrameData(NSCamera camera, int sessionChannel,
			Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(NSCamera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(NSCamera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(NSCamera camera, int sessionChannel,
			int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(final NSCamera camera, int sessionChannel,
			final int avIOCtrlMsgType, final byte[] data) {
		// Camera callbacks may arrive off the UI thread, so handling is posted to the UI thread,
		// and replies from cameras other than mCamera are dropped.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCamera != camera) {
					return;
				}

				System.out.println("avIOCtrlMsgType " + avIOCtrlMsgType);

				String smtpServerString;
				Integer smtpPort;
				switch (avIOCtrlMsgType) {
				// 获取摄像头smtp的返回
				case 16390:
					dismissDialog();

					// Reply fields as read here, all ints little-endian: enabled int at 0, server
					// 64 bytes at 4, port int at 68, sender 32 bytes at 72, password 32 bytes at
					// 104, and the encryption code int at 172 (4+64+4+32+32+32+2+2).
					int enabled = Packet.byteArrayToInt_Little(data, 0);
					if (enabled == 0) {
						// With alerts disabled the form is still filled from the reply, but both
						// panels stay hidden.
						enableCheckBox.setChecked(false);
						emailLinearLayout.setVisibility(View.INVISIBLE);
						smtpLinearLayout.setVisibility(View.INVISIBLE);

						try {

							byte[] bsenderString = new byte[32];
							System.arraycopy(data, 72, bsenderString, 0, 32);
							// The fields are fixed-width; trim strips leading and trailing
							// characters up to space, which includes padding zero bytes.
							String senderString = new String(bsenderString,
									"US-ASCII").trim();
							emailEditText.setText(senderString);

							byte[] bpasswordString = new byte[32];
							System.arraycopy(data, 104, bpasswordString, 0,
									32);
							String passwordString = new String(
									bpasswordString, "US-ASCII").trim();
							passwordEditText.setText(passwordString);

							// Preset domains supply their own settings, so server, port and
							// encryption are read from the reply only for other addresses.
							if (getNeedServer(senderString) != null) {
								emailLinearLayout
										.setVisibility(View.INVISIBLE);
								smtpLinearLayout
										.setVisibility(View.INVISIBLE);

							} else {

								emailLinearLayout
										.setVisibility(View.INVISIBLE);
								// 选择smtp邮件服务设置
								smtpLinearLayout
										.setVisibility(View.INVISIBLE);

								byte[] bsmtpServerString = new byte[64];
								System.arraycopy(data, 0 + 4,
										bsmtpServerString, 0, 64);
								smtpServerString = new String(
										bsmtpServerString, "US-ASCII")
										.trim();
								smtpServerEditText
										.setText(smtpServerString);

								// 取得端口号
								smtpPort = Packet.byteArrayToInt_Little(
										data, 4 + 64);
								smtpPortEditText.setText(smtpPort
										.toString());

								// SSL stays as the fallback if reading the code throws.
								int smtpencType = ENCTYPE_SSL;
								try {
									smtpencType = Packet
											.byteArrayToInt_Little(data, 4
													+ 64 + 4 + 32 + 32 + 32
													+ 2 + 2);
								} catch (Exception e) {

								}
								L.i("smtpencType", "smtpencType="
										+ smtpencType + ";smtpPort="
										+ smtpPort + ";smtpServerString="
										+ smtpServerString);
								// Out-of-range codes become NONE here, which keeps the spinner
								// position valid; the enabled branch maps them to SSL instead.
								if (smtpencType > ENCTYPE_STARTTLS || smtpencType < ENCTYPE_NONE) {
									smtpencType = ENCTYPE_NONE;
								}

								enctypeSpinner.setSelection(smtpencType,
										true);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						try {
							// If the box was unchecked, checking it fires the listener above,
							// which shows the account panel.
							enableCheckBox.setChecked(true);

							byte[] bsenderString = new byte[32];
							System.arraycopy(data, 72, bsenderString, 0, 32);
							String senderString = new String(bsenderString,
									"US-ASCII").trim();
							emailEditText.setText(senderString);

							byte[] bpasswordString = new byte[32];
							System.arraycopy(data, 104, bpasswordString, 0,
									32);
							String passwordString = new String(
									bpasswordString, "US-ASCII").trim();
							passwordEditText.setText(passwordString);

							if (getNeedServer(senderString) != null) {
								// 选择smtp邮件服务设置
								smtpLinearLayout
										.setVisibility(View.INVISIBLE);

							} else {

								// Fields are filled as in the disabled branch, but the SMTP
								// panel's visibility is not changed here.
								byte[] bsmtpServerString = new byte[64];
								System.arraycopy(data, 0 + 4,
										bsmtpServerString, 0, 64);
								smtpServerString = new String(
										bsmtpServerString, "US-ASCII")
										.trim();
								smtpServerEditText
										.setText(smtpServerString);

								// 取得端口号
								smtpPort = Packet.byteArrayToInt_Little(
										data, 4 + 64);
								smtpPortEditText.setText(smtpPort
										.toString());
								int smtpencType = ENCTYPE_SSL;
								try {
									smtpencType = Packet
											.byteArrayToInt_Little(data, 4
													+ 64 + 4 + 32 + 32 + 32
													+ 2 + 2);
								} catch (Exception e) {

								}
								Log.i("smtpencType", "smtpencType="
										+ smtpencType + ";smtpPort="
										+ smtpPort + ";smtpServerString="
										+ smtpServerString);
								// In this branch out-of-range codes fall back to SSL.
								if (smtpencType > ENCTYPE_STARTTLS || smtpencType < ENCTYPE_NONE) {
									smtpencType = ENCTYPE_SSL;
								}

								enctypeSpinner.setSelection(smtpencType,
										true);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					break;
				// 设置摄像头smtp后返回值
				case 16392:
					// Zero means the camera accepted the settings; any other value shows the
					// failure message.
					int status = Packet.byteArrayToInt_Little(data, 0);
					System.out.println("IOTYPE_USEREX_IPCAM_SET_SMTP_RESP "
							+ status);
					L.i("data==IOTYPE_USEREX_IPCAM_SET_SMTP_RESP",
							"status==" + status + ";data==" + data);
					if (status == 0) {

						// 当选择自动警报时，对警报进行测试
						if (enableCheckBox.isChecked()) {
							// With alerts enabled the user is offered a test mail. Send issues the
							// send request, shows a progress dialog and starts status polling;
							// cancel closes the screen.
							dismissDialog();
							AlertDialog.Builder alertbox = new AlertDialog.Builder(
									EmailAlertActivity.this);
							alertbox.setMessage(getText(R.string.send_test_email));
							alertbox.setPositiveButton(
									getText(R.string.send),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mCamera.sendIOCtrl(
													0,
													16393,
													AVIOCTRLDEFs.SMsgAVIoctrlExSendMailReq
															.parseContent());

											// 显示对话框
											showDialog(getResources()
													.getText(
															R.string.send));

											getMailStatusReq();
										}
									});
							alertbox.setNegativeButton(
									getText(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});
							// Showing a dialog on a finishing activity can fail, so each alert is
							// shown only while the activity is still active.
							if (!EmailAlertActivity.this.isFinishing()) {
								alertbox.show();
							}

						}
						// 当不选自动警报时，直接返回成功
						else {

							// 邮箱设置结果
							dismissDialog();
							// With alerts disabled no test mail is offered; success is reported
							// and the screen stays open.
							AlertDialog.Builder alertbox = new AlertDialog.Builder(
									EmailAlertActivity.this);
							alertbox.setMessage(getText(R.string.successfully_set));
							alertbox.setNeutralButton(
									getText(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							if (!EmailAlertActivity.this.isFinishing()) {
								alertbox.show();
							}
						}
					}
					// 如果接收到的值不为0
					else {
						// 邮箱设置结果
						dismissDialog();
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								EmailAlertActivity.this);
						alertbox.setMessage(getText(R.string.failed_to_set));
						alertbox.setNeutralButton(getText(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								});
						if (!EmailAlertActivity.this.isFinishing()) {
							alertbox.show();
						}
					}
					break;
				case 16396:
					dismissDialog();

					// Codes 1 to 3 are in-progress steps, 0 is success, and 4 to 6 are failures.
					final int statusInt = Packet
							.byteArrayToInt_Little(data, 0);
					Log.i("data==GET_MAIL_STATUS_RESP", "statusInt=="
							+ statusInt + ";data==" + data);
					int statusId = 0;
					switch (statusInt) {
					case 0:// ok
						statusId = R.string.send_success;
						break;
					case 1:// 开始连接
						statusId = R.string.connstus_connecting;
						break;
					case 2:// 验证中
						statusId = R.string.verifying;
						break;
					case 3:// 发送中
						statusId = R.string.sending;
						break;
					case 4:// 连接错误
						statusId = R.string.connstus_connection_failed;
						break;
					case 5:
						statusId = R.string.set_email_alert_error;
						break;
					case 6:
						statusId = R.string.set_email_alert_error;
						break;
					}
					System.out
							.println("IOTYPE_USEREX_IPCAM_GET_MAIL_STATUS_RESP "
									+ statusInt);
					// 如果邮箱状态处于 1 2 3 时，
					if (statusInt >= 1 && statusInt <= 3) {
						// Replaces the progress text with the current step and polls again; the
						// loop ends at the first status outside 1 to 3.
						showDialog(getResources().getText(statusId));
						getMailStatusReq();
					}
					// 其他状态
					else {

						// A final status shows its message, and OK closes the screen only on
						// success.
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								EmailAlertActivity.this);
						alertbox.setMessage(getText(statusId));
						alertbox.setNeutralButton(getText(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// 成功后返回上层界面
										if (statusInt == 0) {
											finish();
										}
									}
								});
						if (!EmailAlertActivity.this.isFinishing()) {
							alertbox.show();
						}
					}
					break;
				}

			}
		});
	}

	/**
	 * Preset for one domain: the substring matched against addresses, plus its SMTP host, port and
	 * encryption code.
	 */
	private class EmailModel {
		public String emailName;
		public String emailSmtp;
		public int emailPort;
		public int emaiEncType;

		public EmailModel(String emailname, String smtp, int port,
				int encType) {
			this.emailName = emailname;
			this.emailSmtp = smtp;
			this.emailPort = port;
			this.emaiEncType = encType;
		}
	}
}
