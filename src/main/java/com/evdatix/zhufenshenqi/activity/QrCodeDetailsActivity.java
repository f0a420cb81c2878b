/*
 * Shows one QR code card at a time from a list handed over in the launching Intent, lets the user
 * step back and forth through that list, saves the shown image on long press, and loads a short
 * list of recommended cards from the server. The Activity first wires up the views, then
 * getParentData reads list, position and type from the Intent, starts the recommendation request
 * and posts message 1. The Handler redraws the card at position on message 1 and binds
 * recommendList to the list view on message 2. The previous and next buttons only change position
 * and post message 1, so list, position and type are the state shared by all these paths.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.RecommendQrCodeAdapter;
import com.evdatix.zhufenshenqi.bean.City;
import com.evdatix.zhufenshenqi.bean.Industry;
import com.evdatix.zhufenshenqi.bean.Province;
import com.evdatix.zhufenshenqi.bean.QrCode;
import com.evdatix.zhufenshenqi.connect.MyDialogListener;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.ImageStoreUtil;
import com.evdatix.zhufenshenqi.utils.ImageUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.view.CustomImageView;
import com.evdatix.zhufenshenqi.view.ListViewForScrollView;
import com.evdatix.zhufenshenqi.view.MyDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeDetailsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created in handler case 2 just before it is set on the list view, so an item click, which
	 * reads its list, can only come after it exists.
	 */
	private RecommendQrCodeAdapter rCodeAdapter;

	/**
	 * Replaced on every long press of the QR image and dismissed by either dialog button.
	 */
	private MyDialog myDialog;

	private ImageButton qrcode_details_lbt, qrcode_details_jubao_bt;

	private TextView qrcode_title_text, qrcode_details_titles,
			qrcode_details_per_wx, qrcode_details_regional,
			qrcode_details_introduction;

	private ListViewForScrollView qrcode_recommend_card_ltv;

	private Button look_last_one_bt, look_next_one_bt, qrcode_details_bt;

	private CustomImageView qrcode_details_header_img;

	private LinearLayout qrcode_details_user_guide,

	qrcode_details_look_guide_bt;

	private ImageView qrcode_details_img, qrcode_details_guide_img;

	/**
	 * type comes from the qrTitleType extra and defaults to 0. position is the index into list of
	 * the card on screen and defaults to 0.
	 */
	private int type, position;

	/**
	 * list arrives through the Intent and is cleared in onDestroy. recommendList starts empty and
	 * gets one entry for each parsed recommendation.
	 */
	private List<QrCode> list, recommendList = new ArrayList<QrCode>();

	// 是否显示提示
	private boolean isGuideShow = false;

	/**
	 * Kept so the anonymous callbacks and the inner listener have a Context to pass without
	 * writing QrCodeDetailsActivity.this.
	 */
	private Context context = this;

	private String tag = "QrCodeDetails";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ercode_details);

		// Must run before getParentData, because the message 1 posted there writes into the views
		// looked up here.
		initQrCodeView();

		getParentData();
	}

	/**
	 * 初始化功能组件
	 */
	private void initQrCodeView() {
		this.qrcode_details_lbt = (ImageButton) this
				.findViewById(R.id.qrcode_details_lbt);

		this.qrcode_title_text = (TextView) this
				.findViewById(R.id.qrcode_title_text);

		this.qrcode_details_img = (ImageView) this
				.findViewById(R.id.qrcode_details_img);

		// Width and height both take the value from ImageUtil.setImageHeight, so the QR image is
		// drawn square.
		this.qrcode_details_img.getLayoutParams().width = ImageUtil
				.setImageHeight(this);

		this.qrcode_details_img.getLayoutParams().height = ImageUtil
				.setImageHeight(this);

		// Returning true consumes the long press, so no click follows it. Only dialog_button1
		// saves, and both buttons close the dialog.
		this.qrcode_details_img
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						Log.i("storeImage", "我在长按你！");
						myDialog = new MyDialog(QrCodeDetailsActivity.this,
								"确定要下载该二维码图片？", R.style.Mydialog,
								new MyDialogListener() {

									@Override
									public void onClick(View view) {

										switch (view.getId()) {
										case R.id.dialog_button1:

											// 点击保存到本地
											qrcode_details_img
													.setDrawingCacheEnabled(true);
											Bitmap bitmap = qrcode_details_img
													.getDrawingCache();

											if (bitmap != null) {

												// The wx value of the card at position becomes the
												// file name, so saving the same card again reuses
												// that name. Without it, the current time in
												// milliseconds is used instead.
												String wx_num = list
														.get(position).getWx();

												if (wx_num != null
														&& !wx_num.equals("")
														&& wx_num.length() > 0) {

													storeImage(bitmap, wx_num);

													// isImageExits is the only signal of success here,
													// because storeImage does not report whether it
													// worked.
													if (ImageStoreUtil
															.isImageExits(wx_num)) {
														LogUtils.showCenterToast(
																QrCodeDetailsActivity.this,
																"图片下载成功！");

													} else {

														LogUtils.showCenterToast(
																QrCodeDetailsActivity.this,
																"图片下载失败！");
													}

												} else {

													String name = System
															.currentTimeMillis()
															+ "";

													storeImage(bitmap, name);

													if (ImageStoreUtil
															.isImageExits(name)) {
														LogUtils.showCenterToast(
																QrCodeDetailsActivity.this,
																"图片下载成功！");

													} else {

														LogUtils.showCenterToast(
																QrCodeDetailsActivity.this,
																"图片下载失败！");
													}

												}

											} else {

												LogUtils.showCenterToast(
														QrCodeDetailsActivity.this,
														"下载失败，图片资源为空！");

											}

											// Runs after every outcome of the save, including the
											// null bitmap case.
											dismissDialog(myDialog);
											break;

										case R.id.dialog_button2:

											dismissDialog(myDialog);

											break;

										}
									}

								});
						myDialog.show();
						return true;
					}
				});

		this.qrcode_details_titles = (TextView) this
				.findViewById(R.id.qrcode_details_titles);

		this.qrcode_details_per_wx = (TextView) this
				.findViewById(R.id.qrcode_details_per_wx);

		this.qrcode_details_regional = (TextView) this
				.findViewById(R.id.qrcode_details_regional);

		this.qrcode_details_introduction = (TextView) this
				.findViewById(R.id.qrcode_details_introduction);

		this.qrcode_details_header_img = (CustomImageView) this
				.findViewById(R.id.qrcode_details_header_img);

		this.qrcode_details_jubao_bt = (ImageButton) this
				.findViewById(R.id.qrcode_details_jubao_bt);

		this.qrcode_details_user_guide = (LinearLayout) this
				.findViewById(R.id.qrcode_details_user_guide);

		this.qrcode_details_look_guide_bt = (LinearLayout) this
				.findViewById(R.id.qrcode_details_look_guide_bt);

		this.qrcode_recommend_card_ltv = (ListViewForScrollView) this
				.findViewById(R.id.qrcode_recommend_card_ltv);

		// A tap on a recommended card opens RecommendActivity for that card instead of changing
		// this page.
		this.qrcode_recommend_card_ltv
				.setOnItemClickListener(new ReCommendItemOnClickListener());

		this.qrcode_details_guide_img = (ImageView) this
				.findViewById(R.id.qrcode_details_guide_img);

		this.look_last_one_bt = (Button) this
				.findViewById(R.id.look_last_one_bt);

		this.look_next_one_bt = (Button) this
				.findViewById(R.id.look_next_one_bt);

		this.qrcode_details_bt = (Button) this
				.findViewById(R.id.qrcode_details_bt);

		this.qrcode_details_lbt.setOnClickListener(this);

		this.look_last_one_bt.setOnClickListener(this);

		this.look_next_one_bt.setOnClickListener(this);

		this.qrcode_details_bt.setOnClickListener(this);

		this.qrcode_details_jubao_bt.setOnClickListener(this);

		this.qrcode_details_look_guide_bt.setOnClickListener(this);

	}

	/**
	 * 推荐的二维码项点击事件--点击查看推荐二维码的二维码信息
	 */
	private class ReCommendItemOnClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(context, RecommendActivity.class);
			// The position given here indexes the adapter's list, not this Activity's list,
			// because the parameter shadows the field.
			intent.putExtra("QrCode", rCodeAdapter.list.get(position));
			startActivity(intent);

		}
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.qrcode_details_lbt:
			this.finish(); // 点击左返回图标，销毁当前页面。
			break;

		case R.id.qrcode_details_bt:// 判断是否登录
			// Both branches call finish, so this page closes whether it opens the issue page or
			// the login page.
			if (DatasUtil.isLogin(this)) { // 已登录

				// The Intent already targets the personal page, so any type other than 1 or 2,
				// such as the default 0, also opens it.
				Intent intent = new Intent(this, IssuePersonalCardActivity.class);
				// type comes from the qrTitleType extra. 2 opens the mass page, and 1 or any other
				// type the personal page.
				if (type == 1) {
					intent.setClass(this, IssuePersonalCardActivity.class);
				} else if (type == 2) {
					intent.setClass(this, IssueMassCardActivity.class);

				}
				startActivity(intent);
				this.finish();

			} else { // 未登录

				Intent intent = new Intent(this, LoginActivity.class);

				startActivity(intent);
				this.finish();

			}

			break;

		case R.id.qrcode_details_jubao_bt:
			// 点击举报按钮
			ToolsUtil.activitySkip(this, InformActivity.class, false);

			break;

		case R.id.look_last_one_bt:

			// Only a position above 0 redraws. A position past the end jumps to the last index:
			// with 3 items, position 5 becomes 2. At 0 only the toast shows.
			if (position > 0) {

				if (position > list.size()) {
					position = list.size() - 1;
					handler.sendEmptyMessage(1);
				} else {
					position--;
					handler.sendEmptyMessage(1);
				}

			} else {
				position = 0;
				Toast.makeText(this, "当前已是第一条数据！", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.look_next_one_bt:

			// At or past the last index, position is clamped to the last index and the toast
			// shows. Otherwise it is incremented.
			if (position >= list.size() - 1) {
				position = list.size() - 1;
				Toast.makeText(this, "当前已是最后一条！", Toast.LENGTH_SHORT).show();
			} else {
				// A negative position restarts at 0. For example, with 4 items, position 1 becomes
				// 2 and is redrawn, while position 3 meets the check above and only shows the
				// toast.
				if (position < 0) {
					position = 0;
					handler.sendEmptyMessage(1);
				} else {
					position++;
					handler.sendEmptyMessage(1);
				}

			}

			break;

		case R.id.qrcode_details_look_guide_bt:

			// isGuideShow must flip with the visibility change, or the next tap would show or hide
			// the panel a second time.
			if (isGuideShow) {
				qrcode_details_user_guide.setVisibility(View.GONE);
				qrcode_details_guide_img.setImageResource(R.drawable.up_pic);
				isGuideShow = false;
			} else {

				qrcode_details_user_guide.setVisibility(View.VISIBLE);
				qrcode_details_guide_img
						.setImageResource(R.drawable.down_pic);
				isGuideShow = true;

			}
			break;

		}

	}

	/**
	 * 获取父类传递的数据 ,并开启线程将其显示
	 */
	private void getParentData() {

		Intent intent = this.getIntent();

		// The cast is unchecked. The list's elements are taken to be QrCode as the sender put
		// them.
		list = (List<QrCode>) intent.getSerializableExtra("listobj");

		position = intent.getIntExtra("position", 0);

		type = intent.getIntExtra("qrTitleType", 0);

		// The recommendation request runs on its own and reports back through message 2,
		// separately from the first draw.
		getRecommendData(type);

		Log.i("QrCode", "--接受父页面传递数据：position：" + position + "--数据类型type:"
				+ type + "--list:" + list.toString());

		// The thread only posts message 1. The Handler was created on the main thread, so
		// handleMessage, and therefore showData, runs on the UI thread.
		new Thread() {
			public void run() {

				handler.sendEmptyMessage(1);

			}
		}.start();

	}

	/**
	 * 将数据显示在界面上
	 * 
	 * @param position
	 */
	private void showData(int position) {

		QrCode erCode;

		// A position at or past the end shows the last card instead: with 3 items, position 7
		// shows index 2.
		if (position < list.size()) {
			erCode = list.get(position);
		} else {
			erCode = list.get(list.size() - 1);
		}

		String er_code_image_url = erCode.getQrCodeUrl();

		String head_url = erCode.getHeadImgUrl();

		// The time-stamped query makes every display a new URI for ImageLoader, so the QR image is
		// fetched again instead of reused from its cache.
		er_code_image_url = er_code_image_url + "?temp="
				+ System.currentTimeMillis();

		// 将头像显示出来

		ImageLoader.getInstance().displayImage(head_url,
				qrcode_details_header_img);

		ImageLoader.getInstance().displayImage(er_code_image_url,
				qrcode_details_img);

		this.qrcode_details_titles.setText(erCode.getTitle_name());

		this.qrcode_details_per_wx.setText(erCode.getWx());

		// The region line joins the province name and the city name with one space.
		this.qrcode_details_regional.setText(erCode.getProvince().getProvince()
				+ " " + erCode.getCity().getCity());

		this.qrcode_details_introduction.setText(erCode.getDescription());

	}

	/**
	 * Activity销毁前设置情况
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Empty the list passed in before the page goes away.
		if (list != null) {
			Log.i("listclear", "--list已经清楚干净");
			list.clear();
		}

	}

	/**
	 * Message 1 sets the page titles for the current type and redraws the card at position.
	 * Message 2 binds the recommended cards to the list view.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1:

				Log.i("QrCode", "--启动线程，填充内容");

				// A type other than 1 or 2 leaves the title and button text as the layout set
				// them.
				if (type == 2) {

					qrcode_title_text.setText((getResources()
							.getString(R.string.mass_ercode_details)));

					qrcode_details_bt.setText((getResources()
							.getString(R.string.issue_mass_er_code)));

				} else if (type == 1) {

					qrcode_title_text.setText((getResources()
							.getString(R.string.personal_ercode_details)));

					qrcode_details_bt.setText((getResources()
							.getString(R.string.issue_personal_er_code)));
				}

				// 填充数据
				showData(position);

				break;

			case 2:

				// A new adapter is built over the whole recommendList each time message 2 arrives.
				rCodeAdapter = new RecommendQrCodeAdapter(
						QrCodeDetailsActivity.this, recommendList);

				qrcode_recommend_card_ltv.setAdapter(rCodeAdapter);

				break;

			}

		}

	};

	/**
	 * 将图片保存进SD卡
	 * 
	 * @param bitmap
	 * @param imgId
	 */
	private void storeImage(Bitmap bitmap, String imgId) {

		try {
			ImageStoreUtil.saveMyBitmap(QrCodeDetailsActivity.this, bitmap,
					imgId);
		} catch (IOException e) {

			// A failed save is only logged here. The caller checks the file and shows the matching
			// toast.
			e.printStackTrace();

			Log.i("QrCode", "二维码下载失败！");
		}

	}

	/**
	 * 移除dialog
	 * 
	 * @param mDialog
	 */
	public static void dismissDialog(Dialog mDialog) {

		// The null check lets callers pass a dialog that was never created.
		if (mDialog != null) {
			mDialog.dismiss();
			Log.i("Fens", "正在调用dismissDialog方法来关闭dialog");
		}

	}

	/**
	 * 获取推荐的名片数据
	 * 
	 * @param type
	 */
	public void getRecommendData(int type) {

		String url = null;

		// Asks for up to five recommended cards (count=5) of the same type as this page. industry
		// and cityId are both sent as 0.
		url = ServicePort.GET_RECOMMEND_CARD + "type=" + type
				+ "&industry=0" + "&cityId=0&count=5";

		ApiClientUtil api = new ApiClientUtil();

		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);

				LogUtils.showCenterToast(context, "数据加载失败，请检查网络！");

				Log.e(tag, "网络请求失败：错误码：" + errorNo + ",错误信息：" + strMsg);

			}

			@Override
			public void onSuccess(Object t) {

				super.onSuccess(t);

				String resp = t.toString();

				Log.v(tag, "请求返回数据：" + resp);

				try {

					JSONObject object = new JSONObject(resp);

					// Expected shape: Code "0" means success, and Data holds an Items array whose
					// entries become QrCode objects. Any other Code is only logged together with
					// Message.
					if (object != null && object.length() > 0) {

						String code = object.getString("Code");

						if (code.equals("0")) {

							// Data must not be the string "null" or empty. If it is not a JSON
							// object, getJSONObject throws and parsing ends in the catch below.
							if (object.get("Data") != null
									&& !(object.get("Data").equals("null"))
									&& !(object.get("Data").equals(""))
									&& object.get("Data").toString().length() > 0) {

								JSONObject data = object.getJSONObject("Data");

								if (data != null && !data.equals("")
										&& data.length() > 0) {

									if (data.has("Items")) {

										JSONArray Items = data
												.getJSONArray("Items");

										// An empty Items array shows a toast and sends no message
										// 2. A Data without an Items key does nothing at all.
										if (Items != null && Items.length() > 0) {

											// Every field is read with getString or getJSONObject,
											// so a missing key throws JSONException. The remaining
											// items are then skipped, and message 2 is not sent,
											// though items already added stay in recommendList.
											for (int i = 0; i < Items.length(); i++) {

												JSONObject item = Items
														.getJSONObject(i);

												QrCode erCode = new QrCode();

												erCode.setTitle_name(item
														.getString("Name"));

												erCode.setWx(item
														.getString("WeixinNum"));

												erCode.setQrCodeUrl(item
														.getString("QRCodeImageUrl"));

												erCode.setDescription(item
														.getString("Description"));

												erCode.setId(item
														.getString("Id"));

												erCode.setUserId(item
														.getString("UserId"));

												erCode.setNickName(item
														.getString("NickName"));

												erCode.setHeadImgUrl(item
														.getString("HeadImageUrl"));

												erCode.setType(item
														.getString("Type"));

												erCode.setUpdateTime(item
														.getString("UpdateDate"));

												// 省处理
												JSONObject province_obj = item
														.getJSONObject("Province");

												// A Province is attached only when the JSON object
												// has at least one key.
												if (province_obj != null
														&& !province_obj
																.equals("")
														&& province_obj
																.length() > 0) {

													Province province = new Province();

													province
															.setProvince(province_obj
																	.getString("Name"));

													province
															.setProvince_code(province_obj
																	.getString("Id"));

													erCode
															.setProvince(province);

												}

												// 市处理
												JSONObject city_obj = item
														.getJSONObject("City");

												// Same rule as for the province: a City is set only
												// for a non-empty object.
												if (city_obj != null
														&& !city_obj
																.equals("")
														&& city_obj.length() > 0) {

													City city = new City();

													city.setCity(city_obj
															.getString("Name"));
													city.setCity_code(city_obj
															.getString("Id"));

													erCode.setCity(city);

												}

												JSONObject industry_obj = item
														.getJSONObject("Industry");

												// Same rule again for Industry, using the
												// setIuty_Name and setIuty_Id setters as they stand.
												if (industry_obj != null
														&& !industry_obj
																.equals("")
														&& industry_obj
																.length() > 0) {

													Industry industry = new Industry();

													industry
															.setIuty_Name(industry_obj
																	.getString("Name"));

													industry
															.setIuty_Id(industry_obj
																	.getString("Id"));

													erCode
															.setIndustry(industry);

												}

												// The list is appended to and never cleared here, so
												// a second request would add its items after the
												// first.
												recommendList.add(erCode);

												Log.i(tag, "数据解析封装完成");

											}

											// Sent once, after the loop, so the adapter is built
											// only when every item has parsed.
											handler.sendEmptyMessage(2);

										} else {

											Log.i(tag, "****items 为null****");

											LogUtils
													.showCenterToast(
															QrCodeDetailsActivity.this.context,
															"数据已加载完毕");
										}

									}

								} else {

									Log.i(tag, "****data 为null****");

									LogUtils.showCenterToast(context, "数据已加载完毕");
								}

							} else {

								LogUtils.showCenterToast(context, "数据已加载完毕");
							}

						} else {

							// A non-zero Code is only logged. Unlike the other empty cases, the
							// user sees no toast.
							Log.i(tag, "数据加载失败：错误码：" + code + "--错误信息："
									+ object.getString("Message"));
						}

					}

				} catch (JSONException e) {

					// A parse failure is only printed, and nothing is shown to the user.
					e.printStackTrace();
				}

			}
		});

	}

}
