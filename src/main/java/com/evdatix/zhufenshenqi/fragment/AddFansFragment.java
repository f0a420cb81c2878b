/*
 * Builds the follower-adding home screen: a server-fed banner carousel, a grid of other apps from
 * the server, buttons that open feature screens, a daily check-in entry and the user's points.
 * onCreateView wires the views, then starts the banner and other-app requests. Banner items go
 * through handler, which builds image views, indicator dots and the adapter, then starts a Timer
 * whose ticks go to banner_hHandler to advance the page. onResume refreshes check-in state, points
 * and the header image each time. Points are kept in the field points, saved under "AddFans" in
 * the "User" preferences and shown via a CHANGE_POINTS message.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.AccurateAddFenActivity;
import com.evdatix.zhufenshenqi.activity.AreaFenActivity;
import com.evdatix.zhufenshenqi.activity.CheckInDialogActivity;
import com.evdatix.zhufenshenqi.activity.CheckInRecordActivity;
import com.evdatix.zhufenshenqi.activity.IndustryFenActivity;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.MassCardActivity;
import com.evdatix.zhufenshenqi.activity.OtherPriseAppActivity;
import com.evdatix.zhufenshenqi.activity.PersonalCardActivity;
import com.evdatix.zhufenshenqi.activity.SearchActivity;
import com.evdatix.zhufenshenqi.activity.SpreadActivity;
import com.evdatix.zhufenshenqi.activity.WxAddFenActivity;
import com.evdatix.zhufenshenqi.activity.WxHuFenActivity;
import com.evdatix.zhufenshenqi.adapter.BannerAdapter;
import com.evdatix.zhufenshenqi.adapter.OtherAppAdapter;
import com.evdatix.zhufenshenqi.bean.OtherApp;
import com.evdatix.zhufenshenqi.broadcast.NetCheckUtil;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.DisplayUtil;
import com.evdatix.zhufenshenqi.utils.ImageUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加粉
 */
public class AddFansFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout banner_layout, main_jifen_lyt, sign_in;
    private ViewPager switch_viewPager;//广告栏
    private LinearLayout dot_layout, main_searchbar_bt;//广告栏点
    private BannerAdapter bannerAdapter; //广告栏适配器
    private MyGridView add_fans_gridview;
    private OtherAppAdapter otherAppAdapter;
    private ImageButton personal_card_bt, mass_card_bt, wx_hufan_bt, wx_add_fan_bt, accurate_add_fens_bt,
            industry_sources_bt, area_sources_bt, spread_forwarding_bt;
    private TextView add_fans_points;
    private ImageView add_fans_header_imgs;
    /**
     * One map per banner with keys "BannerUrl" and "BannerLink". handler fills it, and initImages,
     * initList, BannerAdapter and the carousel timer handler all read it for the page count.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Index of the dot currently drawn as focused. It starts at 0, matching the first dot that
     * initList draws focused.
     */
    private int oldPosition;//广告栏
    /**
     * One ImageView per arrayList entry, in the same order, handed to BannerAdapter as its pages.
     */
    public List<ImageView> viewList = new ArrayList<>();
    private int bannerIndex = 0;
    /**
     * Created by myTask once banners arrive and cancelled in onDestroyView; stays null if no
     * banners were ever loaded.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The very list object given to OtherAppAdapter. getOtherAppdata changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<OtherApp> list = new ArrayList<>();
    private String tag = "AddFans";
    /**
     * Whether the server last reported the user as checked in. isCheckIn's response and a
     * successful checkIn set it, and it decides whether tapping sign_in opens the record screen or
     * posts a check-in.
     */
    private boolean isCheck = false;
    /**
     * Held as a string but parsed by showPoint with Integer.parseInt, so every place that assigns
     * it uses a whole-number string.
     */
    private String points = "0";
    /**
     * Codes carried in Message.arg1 to handler. Only CHECK_FAILED, GET_BANNER_SUCCESS and
     * CHANGE_POINTS trigger any action there.
     */
    private int CHECKIN = 1, CHECK_FAILED = -1, UNCHECKED = 0, GET_BANNER_SUCCESS = 2, CHANGE_POINTS = 3;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_fans, null);
        // The views must be bound before the two requests below, because their callbacks use
        // dot_layout, switch_viewPager and otherAppAdapter.
        initAddView(view);
        // Both requests are asynchronous, so the view returns at once and content appears when the
        // responses arrive.
        getBannerList();//加載banner广告
        getOtherAppdata(true);
        Log.e("User", "获取用户ID：" + DatasUtil.getUserInfo(getActivity(), "Id"));
        return view;
    }

    private void initAddView(View view) {
        main_searchbar_bt = (LinearLayout) view.findViewById(R.id.main_searchbar_bt);
        dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
        //广告轮播
        banner_layout = (RelativeLayout) view.findViewById(R.id.banner_layout);
        // Sizes the banner from ImageUtil's screen width and banner height; initImages gives every
        // page image the same size.
        banner_layout.getLayoutParams().width = ImageUtil.setScreenWidth(getActivity());
        banner_layout.getLayoutParams().height = ImageUtil.setBannerHeight(getActivity());
        dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
        switch_viewPager = (ViewPager) view.findViewById(R.id.switch_viewPager);

        add_fans_header_imgs = (ImageView) view.findViewById(R.id.add_fans_header_imgs);
        personal_card_bt = (ImageButton) view.findViewById(R.id.personal_card_bt);
        mass_card_bt = (ImageButton) view.findViewById(R.id.mass_card_bt);
        wx_hufan_bt = (ImageButton) view.findViewById(R.id.wx_hufan_bt);
        wx_add_fan_bt = (ImageButton) view.findViewById(R.id.wx_add_fan_bt);
        accurate_add_fens_bt = (ImageButton) view.findViewById(R.id.accurate_add_fens_bt);
        industry_sources_bt = (ImageButton) view.findViewById(R.id.industry_sources_bt);
        area_sources_bt = (ImageButton) view.findViewById(R.id.area_sources_bt);
        spread_forwarding_bt = (ImageButton) view.findViewById(R.id.spread_forwarding_bt);
        sign_in = (RelativeLayout) view.findViewById(R.id.sign_in);
        main_jifen_lyt = (RelativeLayout) view.findViewById(R.id.main_jifen_lyt);
        add_fans_points = (TextView) view.findViewById(R.id.add_fans_points);
        add_fans_gridview = (MyGridView) view.findViewById(R.id.add_fans_gridview);
        // The adapter shares the list field, so later updates to list plus notifyDataSetChanged
        // refresh the grid without a new adapter.
        otherAppAdapter = new OtherAppAdapter(getActivity(), list, getActivity());
        add_fans_gridview.setAdapter(otherAppAdapter);
        add_fans_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the tapped entry from the adapter's own list at the clicked position.
                OtherApp temp = otherAppAdapter.list.get(i);
                // Entries whose server "Enabled" flag was false ignore taps.
                boolean isLinkOk = temp.isEnAble();
                if (isLinkOk) {
                    String titleTemp = temp.getTitle();
                    String linkurl = temp.getLinkUrl();
                    // An entry with a missing or empty link does nothing.
                    if (linkurl == null || linkurl.equals("") || linkurl.length() <= 0) {
                        return;
                    }
                    Log.i("TAG", "linkurl is null !");
                    // Opens the in-app page for this entry with its link and title.
                    goToWeb(linkurl, titleTemp);
                }
            }
        });

        main_searchbar_bt.setOnClickListener(this);
        add_fans_header_imgs.setOnClickListener(this);
        personal_card_bt.setOnClickListener(this);
        mass_card_bt.setOnClickListener(this);
        wx_hufan_bt.setOnClickListener(this);
        wx_add_fan_bt.setOnClickListener(this);
        accurate_add_fens_bt.setOnClickListener(this);
        industry_sources_bt.setOnClickListener(this);
        area_sources_bt.setOnClickListener(this);
        spread_forwarding_bt.setOnClickListener(this);
        sign_in.setOnClickListener(this);
        main_jifen_lyt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button opens one activity through ToolsUtil.activitySkip, always passing false as
        // the third argument.
        switch (view.getId()) {
            case R.id.main_searchbar_bt:
                ToolsUtil.activitySkip(getActivity(), SearchActivity.class, false);
                break;
            case R.id.add_fans_header_imgs:
                // Logged-in users stay in the host activity, which switches to its frame 4. This
                // cast needs the host to be MainActivity2. Others are sent to login.
                if (DatasUtil.isLogin(getActivity())) {
                    ((MainActivity2) getActivity()).changeFrame(4);
                } else {
                    ToolsUtil.activitySkip(getActivity(), LoginActivity.class, false);
                }
                break;
            case R.id.personal_card_bt://个人名片
                ToolsUtil.activitySkip(getActivity(), PersonalCardActivity.class, false);
                break;
            case R.id.mass_card_bt://群名片
                ToolsUtil.activitySkip(getActivity(), MassCardActivity.class, false);
                break;
            case R.id.wx_hufan_bt://微信 - 互粉
                ToolsUtil.activitySkip(getActivity(), WxHuFenActivity.class, false);
                break;
            case R.id.wx_add_fan_bt: // 微信 - 吸粉
                ToolsUtil.activitySkip(getActivity(), WxAddFenActivity.class, false);
                break;
            case R.id.accurate_add_fens_bt:// 精准加粉
                ToolsUtil.activitySkip(getActivity(), AccurateAddFenActivity.class, false);
                break;
            case R.id.industry_sources_bt://行业粉源
                ToolsUtil.activitySkip(getActivity(), IndustryFenActivity.class, false);
                break;
            case R.id.area_sources_bt://地域粉源
                ToolsUtil.activitySkip(getActivity(), AreaFenActivity.class, false);
                break;
            case R.id.spread_forwarding_bt://推广转发
                ToolsUtil.activitySkip(getActivity(), SpreadActivity.class, false);
                break;
            case R.id.sign_in:
                // Check-in needs a network connection first, then a logged-in user; otherwise a
                // toast is shown, and a logged-out user is also sent to login.
                if (NetCheckUtil.isOpenNetwork(getActivity())) {
                    if (DatasUtil.isLogin(getActivity())) {
                        // The user id is read straight from the "User" preferences key "Id", with
                        // an empty string if absent.
                        preferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                        String userId = preferences.getString("Id", "");
                        Log.v(tag, "当前签到状态 is " + isCheck);
                        // isCheck comes from the last isCheckIn or checkIn response, so it may
                        // still hold its previous value if the resume-time request has not
                        // returned yet.
                        if (isCheck) {
                            ToolsUtil.activitySkip(getActivity(), CheckInRecordActivity.class, false);
                        } else {
                            checkIn(userId);
                        }
                    } else {
                        LogUtils.showCenterToast(getActivity(), "您还没有登录，请登录");
                        ToolsUtil.activitySkip(getActivity(), LoginActivity.class, false);
                    }
                } else {
                    LogUtils.showCenterToast(getActivity(), getResources().getString(R.string.network_condition));
                }
                break;
        }
    }

    //-----------------------广告轮播----------------------------------
    private View setDaoHangText(int backgroundResId) {
        // Builds one indicator dot: an 8dp square view with the given drawable as background.
        View view = new View(getActivity());
        LinearLayout.LayoutParams Viewpar = new LinearLayout.LayoutParams(
                DisplayUtil.dip2px(getActivity(), 8), DisplayUtil.dip2px(getActivity(), 8));
        // setMargins takes raw pixels, unlike the width and height, which are converted from dp
        // with dip2px.
        Viewpar.setMargins(5, 5, 5, 5);
        view.setLayoutParams(Viewpar);
        view.setBackgroundResource(backgroundResId);
        return view;
    }

    private void initList() {
        // One dot per banner, with the first drawn focused to match page 0 of the ViewPager and
        // oldPosition's start value.
        for (int i = 0; i < arrayList.size(); i++) {
            if (i == 0) {
                // Runs only when there is at least one banner and hides the whole dot row; dots
                // are still added and kept in step below.
                dot_layout.setVisibility(View.GONE);
                dot_layout.addView(setDaoHangText(R.drawable.dot_focused));
            } else {
                dot_layout.addView(setDaoHangText(R.drawable.dot_normal));
            }
        }
    }

    private void initImages(ArrayList<HashMap<String, String>> lists) {
        // A single LayoutParams of screen width by banner height is shared by all banner images.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ImageUtil.setScreenWidth(getActivity()),
                ImageUtil.setBannerHeight(getActivity()));
        Log.i(tag,"集合长度->"+lists.size());
        for (int i = 0; i < lists.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            // FIT_XY stretches each image to fill the banner whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Log.i(tag, "获取第" + i + " 张图片");
            String ImageUrl = lists.get(i).get("BannerUrl");
            Log.i(tag, "图片地址" + ImageUrl);
            // ImageLoader loads the picture in the background, so the view is added right away and
            // filled in later.
            ImageLoader.getInstance().displayImage(ImageUrl, imageView);
            // handler clears viewList before calling this, so its order and length match
            // arrayList.
            viewList.add(imageView);
        }
    }

    private void initAdapter() {
        // The adapter gets both the banner data and the page views built for it.
        bannerAdapter = new BannerAdapter(getActivity(), arrayList, viewList);
        switch_viewPager.setAdapter(bannerAdapter);
        switch_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping bannerIndex in step with manual swipes lets the timer carry on from the page the
                // user left.
                bannerIndex = position;
                // Only the previously focused dot and the newly selected dot are redrawn;
                // oldPosition then records the new one.
                dot_layout.getChildAt(oldPosition).setBackgroundResource(R.drawable.dot_normal);
                dot_layout.getChildAt(position).setBackgroundResource(R.drawable.dot_focused);
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Created with the fragment on the main thread, so its messages run there. The Timer thread
     * sends message 0 here because the ViewPager must be changed on the main thread.
     */
    private Handler banner_hHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // bannerIndex holds the current page. It wraps to 0 after the last banner, so with 3
                    // banners the order is 0, 1, 2, 0, and so on.
                    bannerIndex++;
                    if (bannerIndex < arrayList.size()) {
                        switch_viewPager.setCurrentItem(bannerIndex);
                    } else {
                        bannerIndex = 0;
                        switch_viewPager.setCurrentItem(bannerIndex);
                    }
                    break;
            }
        }
    };

    /**
     * Runs network results on the main thread, where the views can be touched; each branch is
     * chosen by msg.arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == UNCHECKED) {//没有签到过

            } else if (msg.arg1 == CHECKIN) {//已经签到过

            } else if (msg.arg1 == CHECK_FAILED) {//签到失败
                LogUtils.showCenterToast(getActivity(), "签到失败，请稍后再试");
            }
            // A banner result that arrives after the fragment has lost its activity is dropped,
            // since building the image views needs the activity as context.
            if (msg.arg1 == GET_BANNER_SUCCESS && getActivity() != null) {
                JSONArray items = (JSONArray) msg.obj;
                JSONObject json = new JSONObject();
                // The banner data and page views are rebuilt from scratch each time a banner list
                // arrives.
                arrayList.clear();
                viewList.clear();
                for (int i = 0; i < items.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    try {
                        // An item without "Url" or "Link" throws and is skipped, so arrayList may
                        // hold fewer entries than items; viewList is built from arrayList and
                        // stays in step.
                        json = items.getJSONObject(i);
                        map.put("BannerUrl", json.getString("Url"));
                        map.put("BannerLink", json.getString("Link"));
                        arrayList.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //初始化图片
                initImages(arrayList);
                //初始化指示点
                initList();
                //初始化适配器
                initAdapter();
                // 定时器执行广告轮播
                myTask();
            }
            if (msg.arg1 == CHANGE_POINTS) {
                // Shows the points through showPoint, so "12345" displays as "1w+".
                add_fans_points.setText(showPoint(points));
            }
        }

    };

    private void myTask() {
        // Each call makes a new Timer with its own thread.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                banner_hHandler.sendEmptyMessage(0);
            }
        };
        // The first tick comes after 2 seconds and then one every 3 seconds, each moving the
        // carousel one page.
        timer.schedule(timerTask, 2000, 3000);
    }

    // 获取banner广告
    private void getBannerList() {
        // Fetches the banner list with a GET request; on success the Items array is handed to
        // handler with GET_BANNER_SUCCESS.
        String url = ServicePort.GET_BANNERLIST;
        final ApiClientUtil apiUtil = new ApiClientUtil();
        apiUtil.Get(getActivity(), url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.e(tag, "请求网络失败，错误码：" + errorNo + "，错误信息：" + strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                final String resp = t.toString();
                Log.i("tag", "返回的信息：" + resp);
                if (resp == null || resp.equals("null") || resp.equals("") || resp.length() <= 0) {
                    Log.e(tag, "返回结果为null");
                    return;
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(resp);
                    // JSONObject.get throws JSONException when "Data" is missing, so that case
                    // ends in the catch below, not in the else branch.
                    if (jsonObject.get("Data") != null) {
                        JSONObject data = jsonObject.getJSONObject("Data");
                        if (data != null && !data.equals("null") && !data.equals("") && data.length() > 0) {
                            // "Count" must be present and above 0; with 0 no banners are built and
                            // the timer never starts.
                            int count = data.getInt("Count");
                            Log.i("tag", "返回的信息count：" + count);
                            if (count > 0) {
                                final JSONArray itmes = data.getJSONArray("Items");
                                if (itmes != null && !itmes.equals("null") && !itmes.equals("") && itmes.length() > 0) {
                                    // The items are passed through a short-lived thread only to
                                    // post a message; handler then processes them on the main
                                    // thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            Message msg = new Message();
                                            msg.arg1 = GET_BANNER_SUCCESS;
                                            msg.obj = itmes;
                                            handler.sendMessage(msg);
                                        }
                                    }.start();
                                } else {
                                    Log.e(tag, "返回的Items为null");
                                }
                            } else {
                                Log.e(tag, "返回的count为0");
                            }
                        } else {
                            Log.e(tag, "返回的data为null");
                        }
                    } else {
                        Log.e(tag, "返回的data为null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the other-apps grid. With isFresh true, a non-empty response replaces the current
     * entries; with false, it is appended. Example: 4 shown and 3 returned gives 3 when refreshing
     * and 7 otherwise.
     */
    private void getOtherAppdata(final boolean isFresh) {
        // Parsed items are collected here first, so list is not touched if parsing throws partway
        // through.
        final List<OtherApp> listTemp = new ArrayList<>();
        String url = ServicePort.GET_OTHER_APP;
        ApiClientUtil api = new ApiClientUtil();
        api.Get(getActivity(), url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.i("OtherAPP", "--获取返回数据errorNo：" + errorNo);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                final String resp = t.toString();
                Log.i("OtherAPP", "--获取返回数据：" + resp);
                try {
                    JSONObject object = new JSONObject(resp);
                    if (object != null && object.length() > 0) {
                        String code = object.getString("Code");
                        String message = object.getString("Message");
                        // Code "0" means success; any other code shows the server message together
                        // with the code in a toast.
                        if (code.equals("0")) {
                            JSONObject data = object.getJSONObject("Data");
                            if (data != null && data.length() > 0) {
                                JSONArray softArray = data.getJSONArray("SoftList");
                                if (softArray != null && softArray.length() > 0) {
                                    for (int i = 0; i < softArray.length(); i++) {
                                        // Every SoftList item must have Title, ImageUrl, LinkUrl
                                        // and Enabled. One missing key throws and ends the whole
                                        // parse, so nothing from this response is added.
                                        JSONObject item = softArray.getJSONObject(i);
                                        if (item != null && item.length() > 0) {
                                            OtherApp app = new OtherApp();
                                            String title = item.getString("Title");
                                            String imageUrl = item.getString("ImageUrl");
                                            String linkUrl = item.getString("LinkUrl");
                                            boolean enable = item.getBoolean("Enabled");
                                            app.setTitle(title);
                                            app.setImageUrl(imageUrl);
                                            app.setLinkUrl(linkUrl);
                                            app.setEnAble(enable);
                                            listTemp.add(app);
                                        }
                                    }
                                    // Old entries are cleared only on a refresh that produced at
                                    // least one item, so an empty result keeps what is shown.
                                    if (isFresh && listTemp != null && (listTemp == null || listTemp.size() > 0)) {
                                        list.clear();
                                        otherAppAdapter.notifyDataSetChanged();
                                    }
                                    if (listTemp != null && (listTemp == null || listTemp.size() > 0)) {
                                        // New entries are appended to the shared list and the grid
                                        // is redrawn.
                                        list.addAll(listTemp);
                                        otherAppAdapter.notifyDataSetChanged();
                                        return;
                                    }
                                    if (isFresh) {
                                        return;
                                    }
                                    return;
                                }
                                // Reached when SoftList is empty; a missing SoftList key throws
                                // instead and only prints the stack trace.
                                LogUtils.showCenterToast(getActivity(), "暂无数据！");
                            }
                        } else {
                            LogUtils.showCenterToast(getActivity(), message + ",异常码：" + code);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * --------------签到---------------------
     */

    /**
     * 检查是否已经签到
     */
    private boolean isCheckIn(final String id) {
        // Asks the server for today's check-in state. The response arrives later and sets isCheck,
        // so the value returned is whatever isCheck held before this request; onResume ignores it.
        String url = ServicePort.CHECK_IN + id;
        ApiClientUtil api = new ApiClientUtil();
        api.Get(getActivity(), url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.showLogE(tag, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                String resp = t.toString();
                Log.i("checkIn", "签到状态返回信息：" + resp);
                if (resp == null || resp.equals("null") || resp.equals("") || resp.length() <= 0) {
                    Log.e(tag, "返回数据异常，resp is null!");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(resp);
                    if (object != null && object.length() > 0) {
                        String code = object.getString("Code");
                        if (code.equals("0")) {
                            JSONObject data = object.getJSONObject("Data");
                            if (data != null && data.length() > 0) {
                                // The server's "State" flag becomes isCheck when Code is "0" and
                                // Data is non-empty.
                                isCheck = data.getBoolean("State");
                                Log.i(tag, "签到状态1：" + isCheck);
                            } else {
                                Log.e(tag, "数据返回异常，data is null");
                            }
                        } else {
                            Log.i("Main", "----签到状态获取失败--错误码：" + code);
                        }
                    } else {
                        Log.e(tag, "返回数据为null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Log.i(tag, "签到状态2：" + isCheck);
        return isCheck;
    }

    /**
     * Posts a check-in to the same URL that isCheckIn reads. Success requires Code "0" and the
     * message to equal "签到成功" exactly; any other reply shows its message in a toast.
     */
    private void checkIn(String id) {
        String url = ServicePort.CHECK_IN + id;
        ApiClientUtil api = new ApiClientUtil();
        api.Post(getActivity(), url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.e(tag, "网络请求失败。错误码：" + errorNo + ",错误信息：" + strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                String resp = t.toString();
                Log.i("CheckIn", "返回的信息：" + resp);
                // A reply arriving after the fragment has lost its activity is dropped, since the
                // toast, preferences and dialog below all need it.
                if (getActivity() == null) {
                    return;
                }
                if (resp == null || resp.equals("null") || resp.equals("") || resp.length() <= 0) {
                    Log.e(tag, "签到失败，服务器返回数据异常。resp is null");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject == null || jsonObject.length() <= 0) {
                        Log.e(tag, "签到失败，服务器返回数据异常。json is null");
                        return;
                    }
                    String code = jsonObject.getString("Code");
                    String message = jsonObject.getString("Message");
                    Message msg = new Message();
                    if (code.equals("0") && "签到成功".equals(message)) {
                        JSONObject data = jsonObject.getJSONObject("Data");
                        // "CurrentPoints" is the new total. It replaces points unless it is empty
                        // or "null", in which case the previous points stay.
                        String addFans = data.getString("CurrentPoints");
                        String severalDays = data.getString("SeveralDays");
                        String checkInPoint = data.getString("CheckInPoints");
                        if (addFans != null && !addFans.equals("") && !addFans.equals("null") && addFans.length() > 0) {
                            if (!addFans.equals("0")) {
                                points = addFans;
                            } else {
                                points = "0";
                            }
                        }
                        // Marks the user as checked in, so the next tap on sign_in opens the
                        // record screen instead of posting again.
                        isCheck = true;
                        // Stores the raw CurrentPoints string in preferences, even in the case
                        // above where points was left unchanged.
                        changeAddFans(getActivity(), addFans);
                        msg.arg1 = CHANGE_POINTS;
                        handler.sendMessage(msg);
                        // Shows the check-in dialog with the streak length and the points earned,
                        // both passed as strings.
                        Intent intent = new Intent(getActivity(), CheckInDialogActivity.class);
                        intent.putExtra("SeveralDays", severalDays);
                        intent.putExtra("CheckInPoints", checkInPoint);
                        startActivity(intent);
                    } else {
                        LogUtils.showCenterToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ------------------------显示用户的积分------------------------------
     */
    private void getPoints() {
        // Without a stored user id, points are reset to "0", saved and shown, and no request is
        // made.
        String id = DatasUtil.getUserInfo(getActivity(), "Id");
        if (id == null || id.equals("")) {
            points = "0";
            changeAddFans(getActivity(), points);
            Message msg = new Message();
            msg.arg1 = CHANGE_POINTS;
            handler.sendMessage(msg);
            return;
        }
        // The user id is appended directly to the points URL.
        String url = ServicePort.GET_ACCOUNT_POINTS + id;
        ApiClientUtil api = new ApiClientUtil();
        api.Get(getActivity(), url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed request leaves points and the label as they were.
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                Log.i("Fens", "加载粉丝可用名额：" + t.toString());
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t.toString());
                    if (jsonObject != null && jsonObject.length() > 0) {
                        String code = jsonObject.getString("Code");
                        if (code.equals("0")) {
                            String data = jsonObject.getString("Data");
                            // When Data is empty, null or not a whole number the last known
                            // points value is kept, and it is still stored and shown.
                            if (!data.equals("") && data != null && data.matches("-?\\d+")) {
                                Log.i(tag, "积分 = " + data);
                                points = data;
                            }
                            // Points are saved and the label refreshed whenever Code is "0", even
                            // when Data was not accepted above.
                            changeAddFans(getActivity(), points);
                            Message msg = new Message();
                            msg.arg1 = CHANGE_POINTS;
                            handler.sendMessage(msg);
                        } else {
                            // A non-zero Code only shows a toast; the label keeps its value.
                            LogUtils.showCenterToast(getActivity(), "数据加载失败，请稍后重试");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ------------跳转到链接页面------------
     */
    private void goToWeb(String linkurl, String title) {
        // The target activity reads the page title and address from the "Title" and "Url" extras.
        Intent intent = new Intent();
        intent.putExtra("Title", title);
        intent.putExtra("Url", linkurl);
        intent.setClass(getActivity(), OtherPriseAppActivity.class);
        startActivity(intent);
    }

    /**
     * ------------------------修改配置文件中的积分值------------------------
     */
    private static void changeAddFans(Context context, String addfans) {
        // Writes to the same "User" preferences that hold the user id. commit writes synchronously
        // on the calling thread.
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AddFans", addfans);
        editor.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the carousel ticks when the view goes away; timer is null if banners never
        // arrived.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login, check-in or profile change made on another screen
        // shows when the user returns.
        isCheckIn(DatasUtil.getUserInfo(getActivity(), "Id"));
        getPoints();
        showHeaderImg();
    }

    /**
     * ------------------------显示积分，如果大于9999显示xw+------------------------
     */
    private String showPoint(String str) {
        // Integer.parseInt needs a whole-number string. Values up to 9999 come back unchanged, and
        // larger ones show whole ten-thousands: 9999 stays "9999", 10000 gives "1w+" and 25000
        // gives 25000 / 10000 = 2, so "2w+".
        int point = Integer.parseInt(str);
        if (point > 9999) {
            int num = point / 10000;
            str = num + "w+";
        }
        return str;
    }

    /**
     * 显示头像
     */
    private void showHeaderImg() {
        // Uses the stored header image URL; if it is missing, empty or "null", the default header
        // drawable is shown instead.
        String headerUrl = DatasUtil.getUserInfo(getActivity(), "HeadImageUrl");
        if (headerUrl == null || headerUrl.equals("") || headerUrl.equals("null") || headerUrl.length() <= 0) {
            add_fans_header_imgs.setImageResource(R.drawable.icon_add_header);
            return;
        }
        ImageLoader.getInstance().displayImage(headerUrl, add_fans_header_imgs);
    }
}
