/*
 * Shows the detail screen for one product that an earlier screen passes in through the launching
 * Intent under the key "product". onCreate binds the views first and then reads the Product and
 * fills them, so the view fields must be set before any data is written. Taps on the back image,
 * the QR code and the report button all go to onClick, which reads the same product field.
 * getServiceData separately fetches a single product by id over HTTP and parses the JSON reply
 * into Product, User and Industry objects.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.ImageAdapter;
import com.evdatix.zhufenshenqi.bean.Industry;
import com.evdatix.zhufenshenqi.bean.Product;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.StringUtil;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.view.ListViewForScrollView;
import com.evdatix.zhufenshenqi.widgets.CircularImage;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 爆品详情页界面
 */
public class ProductDetailedActivity extends Activity implements View.OnClickListener{

    /**
     * Set once in getProductData from the Intent extra; onClick and setViewData read it, so they
     * depend on onCreate having run getProductData.
     */
    private Product product;
    /**
     * Shared by both navigation branches of onClick and overwritten on each tap.
     */
    private Intent intent;
    private ImageAdapter imgAdapter;
    private ImageView product_detaile_lb,product_detailed_qr_code;
    private CircularImage product_header_img;
    private TextView product_user_name,product_reader_num,product_detailed_title,product_detailed_introduction,product_detailed_discrible;
    private ListViewForScrollView product_detailed_listview;
    private ImageButton product_detailed_jubao;
    /**
     * Log tag used by every Log call in this activity, including those inside the network
     * callback.
     */
    private String tag = "product";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detailed);
        // Must run before getProductData, because setViewData writes straight into the view fields
        // assigned here.
        initProductView();
        getProductData();
    }

    /**
     * Looks up each widget from activity_product_detailed by id; a cast fails at runtime if the
     * layout declares a different widget type for an id.
     */
    private void initProductView() {
        
        product_detaile_lb = (ImageView) this.findViewById(R.id.product_detaile_lb);
        product_detailed_qr_code = (ImageView) this.findViewById(R.id.product_detailed_qr_code);
        product_header_img = (CircularImage) this.findViewById(R.id.product_header_img);
        product_user_name = (TextView) this.findViewById(R.id.product_user_name);
        product_reader_num = (TextView) this.findViewById(R.id.product_reader_num);
        product_detailed_title = (TextView) this.findViewById(R.id.product_detailed_title);
        product_detailed_introduction = (TextView) this.findViewById(R.id.product_detailed_introduction);
        product_detailed_discrible  = (TextView) this.findViewById(R.id.product_detailed_discrible );
        product_detailed_jubao = (ImageButton) this.findViewById(R.id.product_detailed_jubao);
        product_detailed_listview = (ListViewForScrollView) this.findViewById(R.id.product_detailed_listview);
        
        // All three clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        product_detaile_lb.setOnClickListener(this);
        product_detailed_qr_code.setOnClickListener(this);
        product_detailed_jubao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three handled cases fall through to default and do nothing.
        switch (v.getId()) {
        case R.id.product_detaile_lb:
            this.finish();
            break;

        case R.id.product_detailed_qr_code:
            // Passes the product owner's User to the QR code screen, so product and its user must
            // already be loaded.
            intent = new Intent(this,QrCodeLoaderActivity.class);
            intent.putExtra("User", product.getUser());
            startActivity(intent);
            // The same zoom_in animation is given as both the enter and the exit transition.
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_in);
            break;
        case R.id.product_detailed_jubao:
            // Reporting needs a logged-in user; DatasUtil.isLogin decides from stored state, and
            // otherwise the user is sent to LoginActivity.
            if(DatasUtil.isLogin(this)){
                intent = new Intent(this,InformActivity.class);
                // The report screen gets a source code of "2" together with this product's id as
                // the object being reported.
                intent.putExtra("source", "2");
                intent.putExtra("objectId", product.getId());
                startActivity(intent);
            }else {
                ToolsUtil.activitySkip(this, LoginActivity.class,false);
            }
            break;
        default:
            break;
        }
    }

    /*
     * 从Activity中获取传送的product
     */
    private void getProductData() {
        // Precondition: the Intent must carry a Serializable Product under "product"; the next
        // line dereferences it, so a missing extra stops onCreate with an exception.
        product = (Product) getIntent().getSerializableExtra("product");
        Log.i(tag, "获取传递过来的pro_id is "+product.getId());
        setViewData(product);
    }
    
    /*
     * 把获取到的数据展现到界面上
     */
    private void setViewData(Product product) {
       // Universal Image Loader fetches both the avatar and the QR image in the background and
       // sets them on the views when they arrive, so this method does not wait on the network.
       ImageLoader.getInstance().displayImage(product.getUser().getHeadUrl(), product_header_img);
       ImageLoader.getInstance().displayImage(product.getUser().getQrCodeUrl(), product_detailed_qr_code);
       
        product_user_name.setText(product.getUser().getName());
        // The reader count is always set to the fixed text "24" and is not read from the product.
        product_reader_num.setText("24");
        product_detailed_title.setText(product.getTitle());
        product_detailed_introduction.setText(product.getDescription());
        product_detailed_discrible.setText(product.getContent());

        // A new ImageAdapter is built over the product's image URL list, and ListViewForScrollView
        // renders one row per entry.
        imgAdapter = new ImageAdapter(this, product.getImgList());
        product_detailed_listview.setAdapter(imgAdapter);
        // Hides the report button when the product's owner id equals the "Id" stored for the
        // current user, so people cannot report their own product; the owner id must not be null
        // here.
        if(product.getUser().getId().equals(DatasUtil.getUserInfo(this,"Id"))){
            product_detailed_jubao.setVisibility(View.GONE);
        }else {
            product_detailed_jubao.setVisibility(View.VISIBLE);
        }

    }
    
    /*
     * 请求service_product_data
     */
    private void getServiceData(String product_id) {
        // Builds the request URL by appending the product id directly to the GET_SINGLE_PRODUCT
        // base, with no encoding.
        String url = ServicePort.GET_SINGLE_PRODUCT + product_id;
        ApiClientUtil api = new ApiClientUtil();
         // The reply arrives later in one of the two callbacks below, not when Get returns.
         api.Get(this, url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                    // A failed request is only logged, and no view or field is changed.
                    Log.e(tag, "网络请求失败，错误码："+ errorNo+"，错误信息："+strMsg);
            }
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                String resp = t.toString();
                // Skips parsing when the reply text is empty or the literal string "null".
                if( resp != null && !resp.equals("null")&&!resp.equals("") && resp.length() > 0 ){
                    try {
                        JSONObject object = new JSONObject(resp);
                        String code = object.getString("Code");
                        if( code.equals("0") ){ //此处code = 0,请求成功获取到数据
                            // Data is fetched as a plain Object first so an empty or "null" value
                            // can be skipped before getJSONObject is called.
                            Object rawData = object.get("Data");
                            if( rawData !=null && !rawData.equals("") && !rawData.equals("null")){
                                JSONObject data = object.getJSONObject("Data");
                                if(data != null && !data.equals("")&&!data.equals("null") && data.length()>0){
                                    // Count acts as the gate: when it is 0 or less the Items array
                                    // is not read at all and only a log line is written.
                                    int count = data.getInt("Count");
                                    if( count > 0){
                                        JSONArray Items = data.getJSONArray("Items");
                                        if( Items !=null && !Items.equals("")&&!Items.equals("null") && Items.length() > 0){
                                            // Each element of Items is parsed into its own
                                            // Product; for example, a reply with Count 2 and two
                                            // items builds two separate Product objects in turn.
                                            for(int i = 0; i<Items.length();i++){
                                                JSONObject item = Items.getJSONObject(i);
                                                if(item !=null && !item.equals("")&&!item.equals("null") && item.length() > 0){
                                                    // A fresh Product is made per item, and its fields
                                                    // are filled from the item's Id, Title, Description,
                                                    // Content and Date keys.
                                                    Product product = new Product();
                                                    String id = item.getString("Id");
                                                    String title = item.getString("Title");
                                                    String descirption = item.getString("Description");
                                                    String content = item.getString("Content");
                                                    String date = item.getString("Date");
                                                    product.setId(id);
                                                    product.setTitle(title);
                                                    product.setDescription(descirption);
                                                    product.setContent(content);
                                                    product.setDate(date);
                                                    
                                                    // getJSONObject throws JSONException when User is
                                                    // missing or not an object, which ends parsing
                                                    // through the catch below.
                                                    JSONObject userObject = item.getJSONObject("User");
                                                    if(userObject != null && !userObject.equals("null")&&!userObject.equals("") && userObject.length() > 0 ){
                                                        String userid = userObject.getString("Id");
                                                        String nickName = userObject.getString("NickName");
                                                        String headerUrl = userObject.getString("HeadImageUrl");
                                                        String qrImgUrl = userObject.getString("QRCodeImageUrl");
                                                        User user = new User(userid,nickName,headerUrl,qrImgUrl);
                                                        Log.v(tag, "用户数据封装完毕");
                                                        product.setUser(user);
                                                    }
                                                    
                                                    // Category maps to an Industry holding only its Id
                                                    // and Name.
                                                    JSONObject category = item.getJSONObject("Category");
                                                    if(category != null && !category.equals("null") && !category.equals("") && category.length()>0){
                                                        Industry industry = new Industry();
                                                        String industry_id = category.getString("Id");
                                                        String industry_name = category.getString("Name");
                                                        industry.setIuty_Id(industry_id);
                                                        industry.setIuty_Name(industry_name);
                                                        product.setIndustry(industry);
                                                        Log.v(tag, "行业数据封装完毕");
                                                    }
                                                  //截取图片链接
                                                    String photosList = item.getString("PhotoList");
                                                    Log.i(tag, "--photosList is :"+photosList);
                                                    // PhotoList arrives as a single string;
                                                    // StringUtil.getPhoto and getListString turn it into
                                                    // the list of image URLs that ImageAdapter later
                                                    // displays.
                                                    List<String> photos = StringUtil.getListString(StringUtil.getPhoto(photosList)) ;
                                                    product.setImgList(photos);

                                                    Log.v(tag, "数据封装完毕");
                                                }
                                            }
                                        }
                                    }else{
                                        Log.v(tag, "数据加载完毕，items is null,count = 0" );
                                    }
                                }else {
                                    Log.e(tag, "数据加载失败，data is null" );
                                }
                            }
                        }else{
                            Log.e(tag, "数据加载失败，错误码："+ code+"，错误信息："+object.getString("Message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        
    }
}
