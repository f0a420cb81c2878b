/*
 * Lets the user edit their profile (nickname, sex, industry, company, province and city) and
 * submit it to the server. Saved values live in the "User" preferences file, and userDataShow uses
 * them to prefill the form when the screen is created. Picks that are not typed text (sex,
 * industry, province, city and their ids) are staged in a separate "CashInfo" file as the user
 * makes them. On submit, getInfoSet merges staged values over saved ones and a worker thread posts
 * them; the Handler writes them back to "User" and clears the staging file only when the server
 * answers with code "0".
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.MyAdapter;
import com.evdatix.zhufenshenqi.adapter.SubAdapter;
import com.evdatix.zhufenshenqi.bean.City;
import com.evdatix.zhufenshenqi.bean.Province;
import com.evdatix.zhufenshenqi.connect.GetProvinceData;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ConnectUtils;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.Util;
import com.evdatix.zhufenshenqi.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the whole screen, including the close button inside the area popup, so
 * onClick must keep a case for every view registered with this.
 */
public class PersonalInformationActivity extends Activity implements View.OnClickListener {

    private RadioGroup sex_radioGroup;
    private RadioButton man_radiobutton;
    private RadioButton woman_radiobutton;
    private RelativeLayout industry_choice_rbt;
    private ImageButton personal_data_lb;
    private TextView personal_data_complete;
    private TextView industry_name;
    private EditText company_name;
    private TextView per_locational;
    private EditText nickname_edit;
    private LinearLayout choose_location;

    /**
     * Shared by every helper, and each helper reassigns it to the file it needs ("User" or
     * "CashInfo") before reading it. Never rely on the value an earlier call left here.
     */
    private SharedPreferences preferences;

    /**
     * Values carried in Message.arg1 from the submit thread to the handler. INTENT_MAX marks an
     * IOException, meaning the request never got a usable answer.
     */
    private int CHANGE_SUCCESS = 1;
    private int CHANGE_FAILED = 2;
    private int INTENT_MAX = -1;

    /**
     * Name handed to GetProvinceData.getJsonObject for every province and city lookup. The whole
     * parse chain is re-run on each lookup rather than cached.
     */
    private String area_url = "area2.json";

    private String TAG = "PersonalInfo";

    private boolean isChange = false;

    /**
     * Filled from the submitted values on the worker thread just before the success message is
     * sent, and read by the handler when that message arrives. They only hold meaning after a
     * CHANGE_SUCCESS.
     */
    private String new_nickName;
    private String new_sex;
    private String new_industry;
    private String new_industry_id;
    private String new_company;
    private String new_province;
    private String new_province_id;
    private String new_city;
    private String new_city_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        // Listeners are attached in initView before userDataShow runs, so restoring the saved sex
        // there fires the radio group listener and also stages that sex in "CashInfo".
        initView();
        userDataShow();
        parent = findViewById(R.layout.activity_personal_information);
    }

    private void initView() {
        personal_data_lb = (ImageButton) findViewById(R.id.personal_data_lb);
        industry_choice_rbt = (RelativeLayout) findViewById(R.id.industry_choice_rbt);
        personal_data_complete = (TextView) findViewById(R.id.personal_data_complete);
        industry_name = (TextView) findViewById(R.id.industry_name);
        company_name = (EditText) findViewById(R.id.company_name);
        per_locational = (TextView) findViewById(R.id.per_locational);
        nickname_edit = (EditText) findViewById(R.id.nickname_edit);
        // 地域修改布局
        choose_location = (LinearLayout) findViewById(R.id.choose_location);
        choose_location.setOnClickListener(this);

        personal_data_complete.setOnClickListener(this);
        industry_choice_rbt.setOnClickListener(this);
        personal_data_lb.setOnClickListener(this);

        sex_radioGroup = (RadioGroup) findViewById(R.id.sex_radioGroup);
        man_radiobutton = (RadioButton) findViewById(R.id.man_radiobutton);
        woman_radiobutton = (RadioButton) findViewById(R.id.woman_radiobutton);
        // Each change of sex is staged at once instead of being read at submit time. The codes are
        // "1" for man and "2" for woman, matching what userDataShow expects from the "User" file.
        sex_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == man_radiobutton.getId()) {
                    setInfoToCash("Sex", "1");
                    Log.i("PersonInfo", "性别信息已存入缓存中：Sex1");
                } else if (checkedId == woman_radiobutton.getId()) {
                    setInfoToCash("Sex", "2");
                    Log.i("PersonInfo", "性别信息已存入缓存中：Sex2");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 结束界面
            case R.id.personal_data_lb:
                finish();
                break;
            // 点击完成设置的监听事件
            case R.id.personal_data_complete:
                // getInfo only logs the form; the values actually sent come from the calls below.
                // Typed fields come straight from the edit boxes, while picked fields prefer the
                // staged value and fall back to the saved one.
                getInfo();
                final String nickName = getCashName(true);
                final String sex = getInfoSet("Sex", true);
                final String industry = getInfoSet("Industry", false);
                final String industryId = getInfoSet("Industry_Id", true);
                final String company = getCashName(false);
                final String province = getInfoSet("Province", false);
                final String provinceId = getInfoSet("Province_Id", true);
                final String city = getInfoSet("City", false);
                final String cityId = getInfoSet("City_Id", true);
                Log.i("PersonInfo", "请求获取的nickname：" + nickName + "-sex:" + sex + "--industry-" + industry
                        + "-company:" + company + "--province:" + province + "-provinceId:" + provinceId + "-city:" + city
                        + "--cityID:" + cityId);
                // Network work runs off the main thread, and results come back only as handler
                // messages, because the handler is what updates views and the "User" file.
                new Thread() {public void run() {
                Message msg = new Message();
                try {
                    JSONObject changeObject = changeInfo(nickName, sex, industryId, company, provinceId,
                            cityId);
                    // A missing "Code" key or an unparsable reply throws JSONException and ends as
                    // CHANGE_FAILED, the same as a non-zero code. An IOException ends as
                    // INTENT_MAX, which shows the network toast.
                    if (changeObject.getString("Code").equals("0")) {
                        // 更改用户信息
                        new_sex = sex;
                        new_nickName = nickName;
                        new_company = company;
                        new_province = province;
                        new_province_id = provinceId;
                        new_city = city;
                        new_city_id = cityId;
                        new_industry = industry;
                        new_industry_id = industryId;
                        msg.arg1 = CHANGE_SUCCESS;
                        msg.obj = changeObject.getString("Message");
                        handler.sendMessage(msg);
                    } else {
                        msg.arg1 = CHANGE_FAILED;
                        // The handler does not read obj on failure, so the server's reply is not
                        // shown to the user here.
                        msg.obj = changeObject;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    msg.arg1 = INTENT_MAX;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } catch (JSONException e) {
                    msg.arg1 = CHANGE_FAILED;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            }.start();
                break;
            // 设置行业
            case R.id.industry_choice_rbt:
                Intent intent = new Intent(this, IndustryChoiceActivity.class);
                startActivity(intent);
                break;
            // 地域修改
            case R.id.choose_location:
                getPopupInstance();
                popupWindow.showAsDropDown(v);
                break;
            // 若想退出地域选择判断这里
            case R.id.area_dimiss_bt:
                // Reached from the popup's own close button, which initPopupWindow registers with
                // this activity.
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Builds the update body from the user Id saved in "User" (empty if never saved) plus the
     * given values. Industry, province and city are each wrapped as an object holding only its Id,
     * e.g. {"Industry":{"Id":"3"}}. The body is posted through ConnectUtils to
     * ServicePort.USER_INFO and the parsed reply is returned; IOException and JSONException pass
     * to the caller.
     */
    private JSONObject changeInfo(String nickName, String sex, String industryId, String company,
            String provinceId, String cityId) throws IOException, JSONException {
        preferences = getSharedPreferences("User", MODE_PRIVATE);
        String Id = preferences.getString("Id", "");
        // 通过 JSONObject 构建请求体，保证用户输入被正确转义
        JSONObject request = new JSONObject();
        request.put("Id", Id);
        request.put("NickName", nickName);
        request.put("Sex", sex);
        request.put("CompanyName", company);
        request.put("Industry", new JSONObject().put("Id", industryId));
        request.put("Province", new JSONObject().put("Id", provinceId));
        request.put("City", new JSONObject().put("Id", cityId));
        String json = request.toString();
        Log.i("PersonInfo", json);
        String responce = ConnectUtils.getResponceString1(this, ServicePort.USER_INFO, "POST", json);
        Log.i("API", "请求返回输入流" + responce);
        JSONObject jsonObject = new JSONObject(responce);
        Log.i("API", "请求返回输入流" + jsonObject);
        return jsonObject;
    }

    /**
     * Reads the form only to log it; nothing here is stored or returned.
     */
    public void getInfo() {
        // 获取昵称
        String nickName = nickname_edit.getText().toString();
        // 获取性别
        String sex = getSex();
        // 获取行业
        String industry = industry_name.getText().toString();
        // 获取公司
        String complan = company_name.getText().toString();
        // 获取地域
        String location = per_locational.getText().toString();

        Log.i("PersonInfo", "nickName : " + nickName + "--sex : " + sex + "--industry : " + industry
                + "--complan : " + complan + "--location : " + location);
    }

    // 返回用户的性别信息
    public String getSex() {
        // Defaults to "0" when neither button is checked. Submit does not use this method; it
        // sends the staged or saved "Sex" instead.
        String sex = "0";
        if (man_radiobutton.isChecked()) {
            sex = "1";
        }
        else if (woman_radiobutton.isChecked()) {
            sex = "2";
        }
        return sex;
    }

    // 字段的名称，获取到的值
    public void setInfoToCash(String key, String value) {
        // Each call opens its own editor and commits a single key; the boolean result of commit is
        // ignored.
        preferences = getSharedPreferences("CashInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getInfoFromCash(String key) {
        preferences = getSharedPreferences("CashInfo", MODE_PRIVATE);
        // Returns "" for a key that was never staged, which getInfoSet treats as "not changed".
        return preferences.getString(key, "");
    }

    private View parent;
    private int mScreenWidth;// 屏幕的宽度
    private int mScreenHeight;// 屏幕的高
    private int mPopupWindth;
    private int mPopupHeight;

    private LinearLayout area_dimiss_bt;
    /**
     * The first list shows provinces; the second shows the cities of the province last clicked.
     */
    private MyListView listView;
    private MyListView subListView;
    PopupWindow popupWindow;
    private MyAdapter myAdapter;
    private SubAdapter subAdapter;
    /**
     * Replaced on every province click. The city click handler reads this field at click time, so
     * its positions index the list currently shown.
     */
    private List<City> cities;

    /**
     * Builds the full-screen area picker. A province click stages Province and Province_Id and
     * loads that province's cities into the second list. A city click sets the location text,
     * stages City and City_Id, and closes the popup.
     */
    private void initPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_area_choice, null);

        listView = (MyListView) popupView.findViewById(R.id.popup_area_listView);
        subListView = (MyListView) popupView.findViewById(R.id.popup_subListView);
        area_dimiss_bt = (LinearLayout) popupView.findViewById(R.id.area_dimiss_bt);
        area_dimiss_bt.setOnClickListener(this);

        // MATCH_PARENT for width and height, so the popup covers the whole screen.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // A non-null background together with setFocusable(true) is what lets the back key and
        // outside touches dismiss a PopupWindow on some platform releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        mScreenWidth = Util.getScreenWidth(this);
        mScreenHeight = Util.getScreenHeight(this);
        mPopupWindth = popupWindow.getWidth();
        mPopupHeight = popupWindow.getHeight();

        try {
            myAdapter = new MyAdapter(
                    this,
                    GetProvinceData.getProvincesList(GetProvinceData
                            .getData(GetProvinceData.getJsonObject(area_url, this))));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView.setAdapter(myAdapter);
        cities = new ArrayList<City>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int location, long id) {
                // Marks the clicked row as selected and redraws the list so the highlight moves.
                myAdapter.setSelectedPosition(location);
                myAdapter.notifyDataSetInvalidated();
                try {

                    // location is the clicked row, used as an index into the freshly parsed
                    // province list. It is final so the city handler below can reuse it.
                    List<Province> pro = GetProvinceData.getProvincesList(GetProvinceData
                            .getData(GetProvinceData.getJsonObject(area_url, PersonalInformationActivity.this)));
                    setInfoToCash("Province", pro.get(location).getProvince().toString());
                    setInfoToCash("Province_Id", pro.get(location).getProvince_code().toString());
                    Log.i("PersonInfo", "省份信息已存入缓存中：选择省份：" + pro.get(location).getProvince().toString() + "--id--"
                            + pro.get(location).getProvince_code().toString());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // getCityList receives the province index, so clicking the second province row
                    // loads cities with location 1.
                    cities = GetProvinceData.getCityList(GetProvinceData.getData(GetProvinceData
                            .getJsonObject(area_url, PersonalInformationActivity.this)), location);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                subAdapter = new SubAdapter(PersonalInformationActivity.this, cities);

                subListView.setAdapter(subAdapter);
                subListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // 选中“全部”、“区”、“县”时，地域显示为省份
                                if (!(cities.get(position).getCity().equals("全部"))
                                        && !(cities.get(position).getCity().equals("区"))
                                        && !(cities.get(position).getCity().equals("县"))) {
                                    per_locational.setText(cities.get(position).getCity()
                                            .toString());
                                } else {
                                    String province_name = "";
                                    try {
                                        List<Province> provinces = GetProvinceData
                                                .getProvincesList(GetProvinceData
                                                        .getData(GetProvinceData
                                                                .getJsonObject(
                                                                        area_url,
                                                                        PersonalInformationActivity.this)));
                                        // Parses the province list again and uses the captured
                                        // row, because only the city list is kept in a field.
                                        province_name = provinces.get(location)
                                                .getProvince();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    per_locational.setText(province_name);
                                }
                                Log.i("PersonInfo", "城市id：" + cities.get(position).getCity_code().toString());
                                // Stages the displayed text, not the city entry. After picking 全部,
                                // 区 or 县, "City" holds the province name while "City_Id" takes
                                // that entry's code.
                                setInfoToCash("City", per_locational.getText().toString());
                                setInfoToCash("City_Id", cities.get(position).getCity_code().toString());
                                Log.i("PersonInfo", "城市信息已存入缓存中" + cities.get(position).getCity().toString()+"--id--"+cities.get(position).getCity_code().toString());
                                closePopupArea();
                            }
                        });
            }
        });
    }

    /**
     * Creates the popup on first use. When one already exists it only dismisses it, and onClick
     * then shows it again, so both lists keep their earlier state.
     */
    private void getPopupInstance() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }

    }

    /**
     * The null check covers a close request made before the popup was ever built.
     */
    public void closePopupArea() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Highlights the first province and fills the city list with its cities, leaving city clicks
     * with no action. Unlike the click path, it takes the cities from Province.getList instead of
     * getCityList.
     */
    private void selectDefault() {
        myAdapter.setSelectedPosition(0);
        myAdapter.notifyDataSetInvalidated();

        List<Province> list_province = new ArrayList<Province>();
        try {
            list_province = GetProvinceData.getProvincesList(GetProvinceData
                    .getData(GetProvinceData.getJsonObject(area_url, this)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<City> list_city = list_province.get(0).getList();

        subAdapter = new SubAdapter(this, list_city);

        subListView.setAdapter(subAdapter);

        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });

    }

    // 判断用户信息是否已设置，已设置则并显示出来
    private void userDataShow() {
        // 从本地存储中取昵称信息
        String nickName = getUserDataFromApp("NickName");
        // getUserDataFromApp returns "" for missing keys, so each field is only overwritten when a
        // saved value exists; otherwise the layout's own text stays.
        if (!nickName.equals("")) {
            nickname_edit.setText(nickName);
        }

        // 获取和显示性别信息
        if (getUserDataFromApp("Sex").equals("1")) {
            // Any saved sex other than "1" or "2" leaves both radios as the layout set them.
            man_radiobutton.setChecked(true);
            woman_radiobutton.setChecked(false);
        } else if (getUserDataFromApp("Sex").equals("2")) {
            man_radiobutton.setChecked(false);
            woman_radiobutton.setChecked(true);
        }

        // 获取和显示行业信息
        if (!getUserDataFromApp("Industry").equals("")) {
            Log.i("PersonInfo", "----industry" + getUserDataFromApp("Industry"));
            industry_name.setText(getUserDataFromApp("Industry"));
        }

        // 获取和显示公司名称
        if (!getUserDataFromApp("CompanyName").equals("")) {
            company_name.setText(getUserDataFromApp("CompanyName"));
        }

        // 获取和显示地域信息
        if (!getUserDataFromApp("City").equals("")) {
            // City wins because the city pick saves the displayed location text. Province is shown
            // only when no city was saved.
            per_locational.setText(getUserDataFromApp("City"));
        } else if (!getUserDataFromApp("Province").equals("")) {
            per_locational.setText(getUserDataFromApp("Province"));
        }
    }

    // 从本地中获取用户信息
    private String getUserDataFromApp(String key) {
        // Collapses a missing or empty value to "" so callers can compare with equals without a
        // null check.
        String value = "";
        preferences = getSharedPreferences("User", MODE_PRIVATE);

        String stored = preferences.getString(key, "");
        if (!(stored == null) && !stored.equals("")) {
            value = stored;
        }
        return value;
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * may update views and finish the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == CHANGE_SUCCESS) {
                Log.i(TAG, "--用户信息更新成功返回数据t：");
                // On success the submitted values become the saved profile. The staging file is
                // cleared so they no longer count as pending changes, and the server's Message
                // string is shown before the screen closes.
                preferences = getSharedPreferences("User", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("NickName", new_nickName);
                editor.putString("CompanyName", new_company);
                editor.putString("Province", new_province);
                editor.putString("Province_Id", new_province_id);
                editor.putString("City", new_city);
                editor.putString("City_Id", new_city_id);
                editor.putString("Industry", new_industry);
                editor.putString("Industry_Id", new_industry_id);
                editor.putString("Sex", new_sex);
                editor.commit();
                Log.i(TAG, "用户偏好信息已修改");
                clearCashDate();
                String message = (String) msg.obj;
                LogUtils.showCenterToast(PersonalInformationActivity.this, message);
                finish();
            } else if (msg.arg1 == INTENT_MAX) {
                LogUtils.showCenterToast(PersonalInformationActivity.this, "请检查您的网络 ");
            } else if (msg.arg1 == CHANGE_FAILED) {
                LogUtils.showCenterToast(PersonalInformationActivity.this, "更新失败，请稍后重试 ");
            }
        };
    };

    /**
     * Removes every key this screen stages, so getInfoSet falls back to the saved "User" values
     * afterwards.
     */
    private void clearCashDate() {
        preferences = getSharedPreferences("CashInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("Industry");
        editor.remove("Industry_Id");
        editor.remove("Sex");
        editor.remove("Province");
        editor.remove("Province_Id");
        editor.remove("City");
        editor.remove("City_Id");
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("PersonInfo", "--进入onResume方法");
        // Shows any staged industry each time the screen comes back to the front, for example
        // after returning from IndustryChoiceActivity, which the industry row starts.
        String industry = getInfoFromCash("Industry");
        if (!industry.equals("")) {
            industry_name.setText(industry);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops unsubmitted picks so the next visit starts from the saved profile instead of stale
        // staged values.
        clearCashDate();
        Log.i("PersonalInfo", "清除缓存数据");
    }

    /**
     * Returns the staged value for key when present, otherwise the saved "User" value. Defaults
     * differ by isId: ids fall back to "0", and names fall back to the literal 未设置. On success
     * that literal is then saved into "User" as the profile value.
     */
    private String getInfoSet(String key, boolean isId) {
        String info;
        if (isId) {
            if (getInfoFromCash(key) == null || getInfoFromCash(key).equals("")) {
                preferences = getSharedPreferences("User", MODE_PRIVATE);
                // An id with no staged or saved value is sent as "0"; e.g. a province id never
                // chosen or saved.
                info = preferences.getString(key, "0");
                Log.i(TAG, "未更改：获取用户之前设置：" + key);
            } else {
                info = getInfoFromCash(key);
                Log.i(TAG, "更改了---获取用户设置key：" + key + "--value:" + getInfoFromCash(key));
            }
        } else {
            if (getInfoFromCash(key) == null || getInfoFromCash(key).equals("")) {
                preferences = getSharedPreferences("User", MODE_PRIVATE);
                String value = preferences.getString(key, "");
                if (value == null || value.equals("")) {
                    // e.g. getInfoSet("City", false) with nothing staged or saved yields this
                    // string.
                    info = "未设置";
                    Log.i(TAG, "22未更改：获取用户之前设置key：" + key + "value = " + info);
                } else {
                    info = value;
                    Log.i(TAG, "11未更改：获取用户之前设置key：" + key + "value = " + info);
                }
                Log.i(TAG, "33未更改：获取用户之前设置key：" + key + "value = " + info);
            } else {
                info = getInfoFromCash(key);
                Log.i(TAG, "更改了---获取用户设置key：" + key + "--value:" + getInfoFromCash(key));
            }
        }
        return info;
    }

    /**
     * Returns the nickname box text when isNickName is true, else the company box text. An empty
     * box gives "", and the text is not trimmed, so input of only spaces is sent as typed.
     */
    public String getCashName(Boolean isNickName) {
        String name = "";
        if (isNickName) {
            String nickname = nickname_edit.getText().toString();
            if (nickname == null || nickname.equals("")) {
            } else {
                name = nickname;
            }
        } else {
            String companyName = company_name.getText().toString();
            if (companyName == null || companyName.equals("") || companyName.length() <= 0) {
            } else {
                name = companyName;
            }
        }
        Log.i(TAG, "---name---" + name);
        return name;
    }

}
