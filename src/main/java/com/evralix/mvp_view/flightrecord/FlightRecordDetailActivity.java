/*
 * Shows one stored flight record. The intent supplies a DetailFlightRecordBean and a total
 * distance. getActivityData turns them, through FlightTimeHelper, into display strings and
 * unit-converted numbers, and setViewParameter writes them to the summary views. Three record
 * pages (time, height, distance) sit in a ViewPager whose index is kept in currentTab; a tab tap
 * or a swipe calls switchTab, which moves the cursor and pager and refills only the selected page
 * via initFlightData. A map fragment chosen by UavStaticVar.isAmap is added to the layout, and the
 * share handler packs the current tab's values into a ShareDataBean for RecordShareActivity.
 */
package com.evralix.mvp_view.flightrecord;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.flightrecord.recordpage.BaseRecordPage;
import com.evralix.mvp_view.flightrecord.recordpage.DistanceRecordPage;
import com.evralix.mvp_view.flightrecord.recordpage.FlyTimeRecordPage;
import com.evralix.mvp_view.flightrecord.recordpage.HeightRecordPage;
import com.evralix.pro2.R;
import com.evralix.views.CursorView;

public class FlightRecordDetailActivity extends BaseActivity implements View.OnClickListener{

    //数据
    private DetailFlightRecordBean detailbean;
    /**
     * Read from the TOTALDISTANCE extra and 0 when that extra is absent; its unit suffix is chosen
     * from this value, apart from the record's max distance.
     */
    private float totalDistance;
    /**
     * Extra key read in getActivityData and written again into the share intent, so
     * RecordShareActivity receives the same total distance.
     */
    public final String TOTALDISTANCE="totaldistance";
    /**
     * Extra key under which the caller must put a serializable DetailFlightRecordBean.
     */
    public static final String PLANRECORDBEAN = "detailplanrecord";
    private DetailGoogleMapFragment recordGoogleMapFragment;
    private DetailGuideMapFragment recordGuideMapFragment;
    private FragmentManager fragmentManager;

    private ViewPager viewPager;
    private CursorView cursorView;
    private View flyTimeTab ;
    private View flyHeightTab;
    private View flyDistanceTab;
    private RecordPagerAdapter recordPagerAdapter ;
    private ImageView shareIv;
    /**
     * One page per tab in the order time, height, distance; switchTab, onClick, ValuesCompare and
     * setShareData all use this same index.
     */
    private BaseRecordPage[] recordPages = new BaseRecordPage[3];

    /**
     * Selected tab index, 0 to 2; set only in switchTab and read by initFlightData, setShareData
     * and ValuesCompare.
     */
    private int currentTab;
    private MapContainer map_Container;
    private ImageView backView;


    private String tadayTime;
    private String startplace;
    private int flightTime;
    private float maxHeight;
    private float maxDistance;
    private String flightduration;
    private FlightTimeHelper flightTimeHelper;
    private TextView mTv_flyDuration;
    private TextView mTv_flyHeight;
    private TextView mTv_flyDistance;
    private TextView mTv_flightdata,tv_fly_diatance;
    private LinearLayout mll_FlightWeather_Layout;
    private TextView mTv_flightStartplace;
    private ImageView mIv_flightWeather;
    private TextView mTv_flightWindSpeed;
    private ImageView mIv_flightWindSpeed;
    private TextView mTv_flightFlyLevel;
    private TextView mTv_flightPlaneType,tv_item1,tv_item2,tv_item3,tv_item1_describe,tv_item2_describe,tv_item3_describe;
    private TextView mTv_flight_log;
    private String jsonPoint;
    /**
     * Weather parts in the order icon code, wind speed, level; they stay zeros when the record's
     * weather string is not split, and setViewParameter reads indexes 0 to 2.
     */
    private String[] weathers = {"0", "0", "0"} ;
    private String planeType;


    /**
     * Values for the selected page, recomputed by each initFlightData call and copied into the
     * share data, so a share carries the figures of the tab last selected.
     */
    private int pager_min ;
    private int pager_seconds ;
    private float pager_time_progress ;
    private float pager_height_progress ;
    private float pager_distance_progress ;

    @Override
    public int getContentView(){
        return R.layout.activity_flight_record_detail;
    }

    @Override
    public void findViews(){
        // Runs first so that flightTimeHelper exists before getActivityData and setViewParameter
        // use it.
        initData();
        viewPager=(ViewPager)findViewById(R.id.record_fragment_vp);
        cursorView=(CursorView)findViewById(R.id.record_fragment_cursor);
        flyTimeTab=findViewById(R.id.record_fragment_fly_time_info);
        flyHeightTab=findViewById(R.id.record_fragment_max_height_info);
        flyDistanceTab=findViewById(R.id.record_fragment_max_distance_info);
        backView=(ImageView)findViewById(R.id.iv_title_Setting_Back);
        shareIv=(ImageView)findViewById(R.id.record_fragment_share);
        shareIv.setVisibility(View.GONE);

        mTv_flightdata = (TextView) findViewById(R.id.record_fragment_record_time);
        mTv_flyDuration =(TextView) findViewById(R.id.record_fragment_fly_time);
        mTv_flyHeight =(TextView)findViewById(R.id.record_fragment_max_height);
        mTv_flyDistance = (TextView)findViewById(R.id.record_fragment_max_distance);

        mll_FlightWeather_Layout=(LinearLayout)findViewById(R.id.ll_weather_layout);
        mll_FlightWeather_Layout.setVisibility(View.GONE);
        mTv_flightStartplace=(TextView)findViewById(R.id.tv_flight_record_startplace);
        mTv_flightStartplace.setVisibility(View.GONE);
        mIv_flightWeather=(ImageView)findViewById(R.id.tv_flight_record_weather);
        mTv_flightWindSpeed=(TextView)findViewById(R.id.tv_flight_record_windspeed);
        mIv_flightWindSpeed=(ImageView)findViewById(R.id.iv_flight_record_windspeed);
        mTv_flightFlyLevel=(TextView)findViewById(R.id.tv_flight_record_flylevel);
        mTv_flightPlaneType =(TextView)findViewById(R.id.tv_flight_record_planeStyle);

        mTv_flight_log=(TextView)findViewById(R.id.tv_flight_log);

        ImageView imgflyTime =(ImageView)findViewById(R.id.record_fragment_fly_time_over_record);
        ImageView imgflyHeight =(ImageView)findViewById(R.id.record_fragment_max_height_over_record);
        ImageView imgflyDistance =(ImageView)findViewById(R.id.record_fragment_max_distance_over_record);
        imgflyTime.setVisibility(View.GONE);
        imgflyHeight.setVisibility(View.GONE);
        imgflyDistance.setVisibility(View.GONE);

        tv_fly_diatance = (TextView)findViewById(R.id.tv_fly_diatance);
        tv_item1 = (TextView)findViewById(R.id.tv_item1);
        tv_item2 = (TextView)findViewById(R.id.tv_item2);
        tv_item3 = (TextView)findViewById(R.id.tv_item3);
        tv_item1_describe =(TextView)findViewById(R.id.tv_item1_describe);
        // The three summary slots are labelled time, height and distance, matching tv_item1 to
        // tv_item3 as filled in setViewParameter.
        tv_item1_describe.setText(R.string.Label_Record_Detail_flightTime);
        tv_item2_describe =(TextView)findViewById(R.id.tv_item2_describe);
        tv_item2_describe.setText(R.string.Label_Record_Detail_maxHeight);
        tv_item3_describe =(TextView)findViewById(R.id.tv_item3_describe);
        tv_item3_describe.setText(R.string.Label_Record_Detail_maxDistance);


    }

    private void initData(){
        flightTimeHelper=new FlightTimeHelper();
        map_Container=(MapContainer)findViewById(R.id.map_container);
        map_Container.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews(){
        // Order matters: the font and data steps need the views found in findViews,
        // setViewParameter needs the values read by getActivityData, and initRecordPagesEvent must
        // fill recordPages before switchTab(0) refills page 0.
        initFontType();
        getActivityData();
        //设置静态数据
        setViewParameter();
        initFragmentEvent();
        initRecordPagesEvent();
        switchTab(0);
    }
    private void getActivityData(){
        // The bean is dereferenced at once, so the caller must supply it under PLANRECORDBEAN.
        detailbean=(DetailFlightRecordBean)getIntent().getSerializableExtra(PLANRECORDBEAN);
        totalDistance=getIntent().getFloatExtra(TOTALDISTANCE,0);
        // The record's timestamp is in epoch seconds; it is passed as a decimal string and parsed
        // back to an int inside the helper.
        tadayTime=flightTimeHelper.SwitchTimestamp_ymdhms(String.valueOf(detailbean.getTimestamp()));
        ListSpinJson listSpinJson=new ListSpinJson();
        // When ListSpinJson reports the record's start place as contained, the stored preference
        // fr_statrplace is shown instead, or "0" if that preference is unset.
        if (!listSpinJson.isContain(detailbean.getStartPlace())) {
            startplace= detailbean.getStartPlace();
        }else {
            startplace=SpUtils.getInstance().getString("fr_statrplace","0");
        }
        // Duration in seconds, e.g. 125 gives 125/60 = 2 and 125%60 = 5, which getflightTime pads
        // to "02:05".
        flightTime= detailbean.getMaxflightDuration();
        // Height and distance become ints in display units, in feet when GlobalVariable.showAsInch
        // is set; a distance of 1000 or more is scaled to kilometres, e.g. 1500 m becomes 1.5 at
        // one decimal and then is truncated to 1.
        maxHeight=flightTimeHelper.getfloatMaxHeightValue(detailbean.getMaxHeight());
        maxDistance=flightTimeHelper.getfloatMaxDistenseValue(detailbean.getMaxDistense(),1);
        flightduration=flightTimeHelper.getflightTime(flightTime/60,flightTime%60);

        // Only a non-empty string that is not "null" and holds a comma is split; anything else
        // keeps the zero defaults.
        if (detailbean!=null && detailbean.getWeather().length() > 0 && !detailbean.getWeather().equals("null")
                && detailbean.getWeather().contains(",")) {
            weathers = flightTimeHelper.formatWeather(detailbean.getWeather());
        }else {
            mll_FlightWeather_Layout.setVisibility(View.GONE);
        }
        jsonPoint= detailbean.getJson();
        planeType = detailbean.getPlaneType();
    }
    /**
     * Returns the record's JSON string read in getActivityData; it is null until initViews has
     * run.
     */
    public String getMapWakePoint(){
        return jsonPoint;
    }

    private void setViewParameter(){
        mTv_flightdata.setText(tadayTime);
        mTv_flightStartplace.setText(startplace);
        mIv_flightWeather.setImageResource(WeatherQueryHelper.getFlightRecordWeather_PicId(weathers[0]));
        mTv_flightWindSpeed.setText(weathers[1]);
        mTv_flightFlyLevel.setText(weathers[2]);
        mTv_flightPlaneType.setText(" ");
        String tag;
        // The unit suffix is chosen three times, each time from a different value: total distance,
        // max distance and max height. Values from 1000 upward get "km" in metric mode; imperial
        // always uses "ft". maxDistance is already in km from 1000 m upward, so its suffix is
        // chosen from the record's distance in metres.
        if (totalDistance<1000) {
           if (GlobalVariable.showAsInch){tag="ft";}else { tag="m";}
           
        }else {
              if (GlobalVariable.showAsInch){tag="ft";}else { tag="km";}
              
        }
        // Total distance is rounded to whole units: metric 850.6 gives "851m", and 2500 gives
        // 2500/1000 = 2.5, rounded half-up to 3, so "3km".
        tv_fly_diatance.setText((flightTimeHelper.getfloatMaxDistenseValue(totalDistance,0))+tag);
        mTv_flyDuration.setText(flightduration);
        // tv_item1 mirrors mTv_flyDuration; both show the padded minutes:seconds string.
        tv_item1.setText(flightduration);
        if (detailbean.getMaxDistense()<1000){
            if (GlobalVariable.showAsInch){tag="ft";}else { tag="m";}
        }else {
            if (GlobalVariable.showAsInch){tag="ft";}else { tag="km";}
        }
        mTv_flyDistance.setText(maxDistance+tag);
        tv_item3.setText((flightTimeHelper.getfloatMaxDistenseValue(maxDistance,1))+tag);
        if (maxHeight<1000){
            if (GlobalVariable.showAsInch){tag="ft";}else { tag="m";}
        }else {
            if (GlobalVariable.showAsInch){tag="ft";}else { tag="km";}
        }
        mTv_flyHeight.setText(maxHeight+tag);
        tv_item2.setText((flightTimeHelper.getfloatMaxDistenseValue(maxHeight,1))+tag);

    }

    private void initFlightData(){
        // getFlightTime03 splits the seconds into minutes and seconds, e.g. 125 gives 2 and 5.
        pager_min = flightTimeHelper.getFlightTime03(flightTime)[0];
        pager_seconds = flightTimeHelper.getFlightTime03(flightTime)[1];
        // Each progress is the record value as a percentage of RecordFragment's stored maximum,
        // e.g. 90 s against 120 s gives 75.0; the height maximum goes through the same conversion
        // as maxHeight, so both sides are in the same unit.
        pager_time_progress = flightTimeHelper.getProgress(flightTime,
                RecordFragment.Max_Duration);
        pager_height_progress = flightTimeHelper.getProgress(maxHeight,
                flightTimeHelper.getfloatMaxHeightValue(RecordFragment.Max_Height));
        pager_distance_progress = flightTimeHelper.getProgress(maxDistance,
                flightTimeHelper.getfloatMaxDistenseValue(RecordFragment.Max_Distance,0));
        // Only the selected page is refilled; the other two pages are left as they were.
        recordPages[currentTab].setDefaultBg(false);
        recordPages[currentTab].setProgress(pager_time_progress,pager_height_progress,pager_distance_progress);
        recordPages[currentTab].setText(pager_min,pager_seconds,maxDistance,maxHeight);
    }
    @Override
    public void initLisenter(){

        flyTimeTab.setOnClickListener(this);
        flyHeightTab.setOnClickListener(this);
        flyDistanceTab.setOnClickListener(this);
        backView.setOnClickListener(this);
        mTv_flight_log.setOnClickListener(this);

        // Swipes route through switchTab, so a swipe and a tab tap update the cursor, the tab
        // highlight and the page data in the same way.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击分享时填充分享数据并跳转到分享界面
                if (detailbean!= null) {
                    // The bean is filled from the values of the tab last selected, and the total
                    // distance travels as a separate extra.
                    ShareDataBean shareEvent = new ShareDataBean();
                    setShareData(shareEvent);
                    Intent intent = new Intent(FlightRecordDetailActivity.this, RecordShareActivity.class);
                    intent.putExtra("shareEvent", shareEvent);
                    intent.putExtra(TOTALDISTANCE,totalDistance);
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        // The three tab views map to pages 0, 1 and 2, in the same order as recordPages.
        switch (view.getId()){
            case R.id.record_fragment_fly_time_info:
                switchTab(0);
                break;
            case R.id.record_fragment_max_height_info:
                switchTab(1);
                break;
            case R.id.record_fragment_max_distance_info:
                switchTab(2);
                break;
        }
    }
    /**
     * 根据不同的index选择tab页
     * @param index
     */
    private void switchTab(int index){
        // Called from tab taps, page swipes and initViews; recordPages must already be filled,
        // because initFlightData dereferences the selected page.
        currentTab=index;
        cursorView.scrollToPosition(currentTab);
        // When this changes the page, the pager listener calls switchTab again with the same
        // index; that nested call sets the page already shown, so the chain stops there.
        viewPager.setCurrentItem(currentTab);
        // All three tabs are cleared first so exactly one ends up selected; any index other than 0
        // or 1 selects the distance tab.
        flyTimeTab.setSelected(false);
        flyHeightTab.setSelected(false);
        flyDistanceTab.setSelected(false);
        if(currentTab==0){
            flyTimeTab.setSelected(true);
        }else if(currentTab==1){
            flyHeightTab.setSelected(true);
        }else {
            flyDistanceTab.setSelected(true);
        }
        initFlightData();
    }
    /**
     * 初始化record分页的事件
     */
    private void initRecordPagesEvent(){
        // The cursor gets three positions to match the three pages that scrollToPosition moves
        // between.
        cursorView.setCursorView(View.inflate(this,R.layout.play_back_cursor_layout,null),3);
        //根据不同的页数初始化不同的tab页面
        recordPages[0]=new FlyTimeRecordPage(this);
        recordPages[0].initView();
        recordPages[1]= new HeightRecordPage(this);
        recordPages[1].initView();
        recordPages[2]=new DistanceRecordPage(this);
        recordPages[2].initView();
        recordPagerAdapter= new RecordPagerAdapter(this,recordPages);
        viewPager.setAdapter(recordPagerAdapter);
    }

    private void initFragmentEvent(){
        // Both fragments are fetched, but only the one matching UavStaticVar.isAmap is added to
        // the map slot.
        recordGuideMapFragment = DetailGuideMapFragment.getInstance();
        recordGoogleMapFragment = DetailGoogleMapFragment.getInstance();
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().
                add(R.id.record_fragment_map,UavStaticVar.isAmap ? recordGuideMapFragment : recordGoogleMapFragment).commit();
    }

    private void setShareData(ShareDataBean shareEvent) {
        // 填充所需分享的数据
        shareEvent.setStartplace(startplace);
        // The share date uses the localized month and day pattern, while the screen shows the full
        // date and time.
        shareEvent.setFlightdata(flightTimeHelper.SwitchTimestamp_md(detailbean.getTimestamp()));
        shareEvent.setFlightduration_string(flightduration);
        shareEvent.setMaxHeight(maxHeight);
        shareEvent.setMaxDistance(maxDistance);
        shareEvent.setMin(pager_min);
        shareEvent.setSeconds(pager_seconds);
        shareEvent.setTime_progress(pager_time_progress);
        shareEvent.setHeight_progress(pager_height_progress);
        shareEvent.setDistance_progress(pager_distance_progress);
        // shareType carries the tab index: 0 time, 1 height, 2 distance.
        shareEvent.setShareType(currentTab);
        shareEvent.setNewRecord(ValuesCompare());
    }
    /**
     * Compares the raw, unconverted value of the selected tab with the stored maximum; a value
     * equal to the maximum also counts as a new record.
     */
    private boolean ValuesCompare(){
        if (currentTab==0) {
            return detailbean.getMaxflightDuration() >= RecordFragment.Max_Duration;
        }else if (currentTab == 1){
            return detailbean.getMaxHeight() >= RecordFragment.Max_Height;
        }else {
            return detailbean.getMaxDistense() >= RecordFragment.Max_Distance;
        }
    }

    private void initFontType() {
        // createFromAsset throws when the font asset cannot be loaded; the three views come from
        // findViews, so that must have run first.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "REDOCN.OTF");
        // 修改字体
        mTv_flyDuration.setTypeface(typeface);
        mTv_flyHeight.setTypeface(typeface);
        mTv_flyDistance.setTypeface(typeface);
    }
}
