/*
 * Opens a location, a navigation or a route in an installed map app by building that app's URI
 * scheme string and firing an ACTION_VIEW intent. Static builders for AMap, Baidu and Tencent each
 * assemble a query string and hand it to startAmap, startBaidu or startTencent. Those launchers
 * return false when AppInstallUtil reports the package missing or the launch throws
 * ActivityNotFoundException. An instance holds one destination (lat, lng, title, addr), and its
 * startMapFor methods try the apps in the fixed order AMap, Baidu, Tencent, Google, stopping at
 * the first that reports success. Except on the Google paths, a lat and lng of exactly 0 mean no
 * coordinates, which switches to a search or keyword variant built from addr.
 */
package com.dravator.client.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravator.client.AppInstallUtil;
import com.dravator.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 1 开启地图应用标注位置, 如果经纬度为空，则搜索位置<br/>
 * 2 打开标点地图应用，指定某一点（带有文字描述信息）<br/>
 * 3 打开路线图，
 * <p>
 */
public class MapSkipUtil {

  /**
   * Package names serve twice: as the install check passed to AppInstallUtil, and (for AMap and
   * Google) as the target set with setPackage so no other app can take the intent.
   */
  public static final String PACKAGE_NAME_BD = "com.baidu.BaiduMap";//百度地图包名
  public static final String PACKAGE_NAME_GD = "com.autonavi.minimap";//高德地图包名
  public static final String PACKAGE_NAME_TX = "com.tencent.map";//腾讯地图包名
  public static final String PACKAGE_NAME_GG = "com.google.android.apps.maps";//谷歌地图包名

  /**
   * Display names returned by getInstallMapApp, one per package constant above.
   */
  public static final String NAME_BAIDU = "百度地图";
  public static final String NAME_GAODE = "高德地图";
  public static final String NAME_TENCENT = "腾讯地图";
  public static final String NAME_GOOGLE = "谷歌地图";


  /**
   * Sent as the referer parameter at the end of every qqmap URI built by the Tencent helpers.
   */
  private static final String TENCENT_VERIFY_KEY = "android referer";


  private Context mContext;
  /**
   * A pair of exactly 0, 0 is treated by the instance methods as "no coordinates", so a real point
   * on the equator at the prime meridian cannot be expressed.
   */
  private double lng = 0, lat = 0;
  private String title = "";
  private String addr = "";

  /**
   * Argument order is lat before lng, the same order every static helper here takes; swapping them
   * silently puts the marker elsewhere.
   */
  public MapSkipUtil(Context mContext, double lat, double lng, String title, String addr) {
    this.mContext = mContext;
    this.lat = lat;
    this.lng = lng;
    this.title = title;
    this.addr = addr;
  }

  /**
   * 启动高德地图
   *
   * @param context 上下文
   * @param url     规范url
   * @return 是否打开成功
   */
  public static boolean startAmap(Context context, String url) {
    // The install check comes first, so a missing app returns false without trying a launch; the
    // catch below covers an installed app that still cannot resolve the URI.
    if (AppInstallUtil.isInstalled(context, PACKAGE_NAME_GD)) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pinning the package keeps the androidamap or amapuri URI from being offered to any other
        // app that claims the scheme.
        intent.setPackage(PACKAGE_NAME_GD);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);

        return true;
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * 启动高德地图，指定某一点
   *
   * @param context 上下文
   * @return 是否打开成功
   */
  public static boolean amapPoint(Context context, String name, double lat, double lng) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("androidamap://viewMap?sourceApplication=");
    stringBuilder.append(context.getString(R.string.app_name));
    stringBuilder.append("&poiname=");
    stringBuilder.append(name);
    stringBuilder.append("&lat=");
    stringBuilder.append(lat);
    stringBuilder.append("&lon=");
    stringBuilder.append(lng);
    stringBuilder.append("&dev=0");
    String url = stringBuilder.toString();
    return startAmap(context, url);
  }

  /**
   * 启动高德地图，进行导航
   *
   * @param context 上下文
   * @return 是否打开成功
   */
  public static boolean amapNavigation(Context context, double lat, double lng) {
    StringBuilder stringBuilder = new StringBuilder();
    // The destination is given only by lat and lon; poiname is left empty, and dev=1 with style=2
    // differ from the dev=0 used by the point and search builders.
    stringBuilder.append("androidamap://navi?sourceApplication=appname");
    stringBuilder.append(context.getString(R.string.app_name));
    stringBuilder.append("&poiname=");
    stringBuilder.append("&lat=");
    stringBuilder.append(lat);
    stringBuilder.append("&lon=");
    stringBuilder.append(lng);
    stringBuilder.append("&dev=1&style=2");

    String url = stringBuilder.toString();
    return startAmap(context, url);
  }

  /**
   * 通过关键字导航
   *
   * @param context 上下文
   * @return 是否打开成功
   */
  public static boolean amapKeywordRoute(Context context, String keyword) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("androidamap://keywordNavi?sourceApplication=");
    stringBuilder.append(context.getString(R.string.app_name));
    stringBuilder.append("&keyword=");
    stringBuilder.append(keyword);
    stringBuilder.append("&style=2");
    String url = stringBuilder.toString();
    return startAmap(context, url);
  }


  /**
   * 通过lat,lng导航
   *
   * @return 是否打开成功
   */
  public static boolean amapRoute(Context context, double lat, double lng, String dname) {
    StringBuilder stringBuilder = new StringBuilder();
    // Uses the amapuri route planner; every start field (sid, slat, slon, sname) and did are left
    // empty, so only the destination dlat, dlon and dname are supplied.
    stringBuilder.append("amapuri://route/plan/?sid=");
    stringBuilder.append("&slat=");
    stringBuilder.append("&slon=");
    stringBuilder.append("&sname=");
    stringBuilder.append("&did=");
    stringBuilder.append("&dlat=");
    stringBuilder.append(lat);
    stringBuilder.append("&dlon=");
    stringBuilder.append(lng);
    stringBuilder.append("&dname=");
    stringBuilder.append(dname);
    stringBuilder.append("&dev=0");
    stringBuilder.append("&t=0");
    String url = stringBuilder.toString();
    return startAmap(context, url);
  }

  /**
   * 搜索周边
   *
   * @param context  上下文
   * @return 是否打开成功
   */
  public static boolean amapSearch(Context context, String category) {
    // The category text becomes the keywords parameter of an AMap POI search, with no location
    // attached.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("androidamap://poi?sourceApplication=");
    stringBuilder.append(context.getString(R.string.app_name));
    stringBuilder.append("&keywords=");
    stringBuilder.append(category);
    stringBuilder.append("&dev=0");
    String url = stringBuilder.toString();
    return startAmap(context, url);
  }

  /**
   * 启动百度地图
   *
   * @param context 上下文
   * @param url     规范url
   * @return 是否打开成功
   */
  public static boolean startBaidu(Context context, String url) {
    // Unlike startAmap, no package is set, so once the install check passes the system resolves
    // the baidumap scheme to whichever app handles it.
    if (AppInstallUtil.isInstalled(context, PACKAGE_NAME_BD)) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
        return true;
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        return false;
      }
    }
    return false;
  }

  /**
   * 启动百度地图，指定某一点<br/><br/>
   * <b>Note:</b> 坐标先转换为百度坐标系
   *
   * @param context 上下文
   * @return 是否打开成功
   */
  public static boolean baiduPoint(Context context, String name, String content, double lat, double lng) {
    // Coordinates are converted with gcj02_To_Bd09 before being written as location=lat,lng, so
    // callers pass GCJ-02 values here.
    LatLng lanlngBd09 = gcj02_To_Bd09(lat, lng);
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("baidumap://map/marker?");
    stringBuilder.append("location=");
    stringBuilder.append(lanlngBd09.lat).append(",").append(lanlngBd09.lng);
    stringBuilder.append("&title=");
    stringBuilder.append(name);
    stringBuilder.append("&content=");
    stringBuilder.append(content);
    stringBuilder.append("&traffic=off");//交通信息
    stringBuilder.append("&src=").append("com.dravator.client");

    String url = stringBuilder.toString();
    return startBaidu(context, url);
  }

  /**
   * 启动百度地图，进行导航
   *
   * @param addr    无经纬度时用于检索的地址
   * @return 是否打开成功
   */
  public static boolean baiduNavigation(Context context, String addr, double lat, double lng) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("baidumap://map/navi?");
    // Exact 0, 0 switches to a query by address; otherwise lat,lng are written as passed, without
    // the BD-09 conversion that baiduPoint and baiduRoute apply.
    if (lat == 0f && lng == 0f) {
      stringBuilder.append("query=");
      stringBuilder.append(addr);
    } else {
      stringBuilder.append("location=");
      stringBuilder.append(lat).append(",").append(lng);
    }
    stringBuilder.append("&src=").append("com.dravator.client");

    String url = stringBuilder.toString();
    return startBaidu(context, url);
  }

  /**
   * 百度地图通过经纬度路径规划，无经纬度通过地址进行规划
   *
   * @param title   终点名称
   * @param addr    终点地址
   * @return 是否打开成功
   */
  public static boolean baiduRoute(Context context, String title, String addr, double lat, double lng) {
    // If either coordinate is non-zero, addr is rebuilt into a composite destination such as
    // name:Home|latlng:31.206,121.406|addr:Road 1, with the converted BD-09 values; with 0, 0 the
    // plain addr string is sent.
    if (lat != 0f || lng != 0f) {
      LatLng lanlngBd09 = gcj02_To_Bd09(lat, lng);
      addr = "name:" + title + "|" + "latlng:" + lanlngBd09.lat + "," + lanlngBd09.lng + "|" + "addr:" + addr;
    }


    StringBuilder stringBuilder = new StringBuilder();
    // Region is left empty and the mode is fixed to driving; the destination is whatever addr
    // holds after the step above.
    stringBuilder.append("baidumap://map/direction?")
            .append("region=")
            .append("&destination=")
            .append(addr)
            .append("&mode=driving&src=").append("com.dravator.client");
    String url = stringBuilder.toString();
    return startBaidu(context, url);
  }

  /**
   * 百度地图地点检索
   *
   * @return 是否打开成功
   */
  public static boolean baiduSearch(Context context, String category) {
    StringBuilder stringBuilder = new StringBuilder();
    // Only query is filled; region, location, radius and bounds are sent empty.
    stringBuilder.append("baidumap://map/place/search?")
            .append("query=")
            .append(category)
            .append("&region=")
            .append("&location=")
            .append("&radius=")
            .append("&bounds=")
            .append("&src=").append("com.dravator.client");
    String url = stringBuilder.toString();
    return startBaidu(context, url);
  }


  /**
   * 启动腾讯地图
   *
   * @return 是否打开成功
   */
  public static boolean startTencent(Context context, String url) {
    // Same flow as startBaidu: install check, then an unpinned ACTION_VIEW intent that is resolved
    // by the qqmap scheme.
    if (AppInstallUtil.isInstalled(context, PACKAGE_NAME_TX)) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
        return true;
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        return false;
      }
    }
    return false;
  }

  /**
   * 腾讯地图标点
   *
   * @return 是否打开成功
   */
  public static boolean tencentPoint(Context context, String title, String addr, double lat, double lng) {
    StringBuilder stringBuilder = new StringBuilder();
    // Marker format is coord:lat,lng;title:...;addr:..., with the coordinates written exactly as
    // passed and no conversion.
    stringBuilder.append("qqmap://map/marker?")
            .append("marker=coord:")
            .append(lat).append(",").append(lng).append(";")
            .append("title:")
            .append(title)
            .append(";")
            .append("addr:")
            .append(addr)
            .append("&referer=");
    stringBuilder.append(TENCENT_VERIFY_KEY);
    String url = stringBuilder.toString();
    return startTencent(context, url);
  }

  /**
   * 腾讯地图导航
   *
   * @return 是否打开成功
   */
  public static boolean tencentRoute(Context context, String addr, double lat, double lng) {
    StringBuilder stringBuilder = new StringBuilder();
    // The route always starts from the device's current location (fromcoord=CurrentLocation) and
    // ends at tocoord=lat,lng, labelled by addr.
    stringBuilder.append("qqmap://map/routeplan?")
            .append("type=drive")
            .append("&from=")
            .append("&fromcoord=CurrentLocation&to=")
            .append(addr)
            .append("&tocoord=")
            .append(lat).append(",").append(lng)
            .append("&referer=");
    stringBuilder.append(TENCENT_VERIFY_KEY);
    String url = stringBuilder.toString();
    return startTencent(context, url);
  }

  /**
   * 腾讯 地点搜索
   *
   * @return 是否打开成功
   */
  public static boolean tencentSearch(Context context, String category) {
    StringBuilder stringBuilder = new StringBuilder();
    // Keyword search with empty center and radius.
    stringBuilder.append("qqmap://map/search?")
            .append("keyword=")
            .append(category)
            .append("&center=")
            .append("&radius=")
            .append("&referer=");
    stringBuilder.append(TENCENT_VERIFY_KEY);
    String url = stringBuilder.toString();
    return startTencent(context, url);
  }

  /**
   * 获取已安装的地图应用名称
   *
   * @return 已安装地图应用的名称列表
   */
  public List<String> getInstallMapApp(Context context) {
    // The list is built in the order AMap, Baidu, Tencent, Google and is empty when none is
    // installed; it reads only the given context, not mContext.
    List<String> strList = new ArrayList<>();
    if (AppInstallUtil.isInstalled(context, PACKAGE_NAME_GD)) {
      strList.add(NAME_GAODE);
    }
    if (AppInstallUtil.isInstalled(context, PACKAGE_NAME_BD)) {
      strList.add(NAME_BAIDU);
    }
    if (AppInstallUtil.isInstalled(context, PACKAGE_NAME_TX)) {
      strList.add(NAME_TENCENT);
    }
    if (AppInstallUtil.isInstalled(context, PACKAGE_NAME_GG)) {
      strList.add(NAME_GOOGLE);
    }
    return strList;
  }

  /**
   * 标注点
   *
   * @return 是否打开成功
   */
  public boolean startMapForLabel() {
    // Short-circuit OR: later apps are tried only after earlier ones return false, so the first
    // installed app in this order wins.
    return openAmapForLabel() || openBaiduForLabel() || openTencentForLabel() || openGGForLabel();
  }

  /**
   * 标注点
   */
  public boolean openBaiduForLabel() {
    // With no coordinates, addr is used as the search text; otherwise title names the marker and
    // addr fills its content.
    if (lat == 0 && lng == 0) {
      return baiduSearch(mContext, addr);
    } else {
      return baiduPoint(mContext, title, addr, lat, lng);
    }
  }

  public boolean openAmapForLabel() {
    if (lat == 0 && lng == 0) {
      return amapSearch(mContext, addr);
    } else {
      // AMap labels the point with addr as poiname, while Baidu and Tencent use title for that.
      return amapPoint(mContext, addr, lat, lng);
    }
  }

  public boolean openTencentForLabel() {
    if (lat == 0 && lng == 0) {
      return tencentSearch(mContext, addr);
    } else {
      return tencentPoint(mContext, title, addr, lat, lng);
    }
  }

  /**
   * Builds a geo URI from lat,lng with addr encoded as the q query, pinned to the Google package;
   * the coordinates are used even when both are 0, and only the install check gates startActivity,
   * with no catch around it.
   */
  public boolean openGGForLabel() {
    // 调用标注点打开谷歌地图

    Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(addr));
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.setPackage(PACKAGE_NAME_GG);
    if (AppInstallUtil.isInstalled(mContext, PACKAGE_NAME_GG)) {
      mContext.startActivity(intent);
      return true;
    }
    return false;
  }

  /**
   * 导航
   *
   * @return 是否打开成功
   */
  public boolean startMapForNavigation() {
    // Same first-success order as startMapForLabel; Tencent reuses its route builder because that
    // one already starts from the current location.
    return openAmapForNavigation() || openBaiduForNavigation() || openTencentForRouteAndNavigation() || openGGForNavigation();
  }

  /**
   * 百度地图导航
   */
  public boolean openBaiduForNavigation() {
    // No 0, 0 check here because baiduNavigation itself chooses between an address query and a
    // location.
    return baiduNavigation(mContext, addr, lat, lng);
  }

  /**
   * 百度地图路线
   */
  public boolean openBaiduForRoute() {
    // baiduRoute decides from lat and lng whether to send the composite name/latlng/addr
    // destination or addr alone.
    return baiduRoute(mContext, title, addr, lat, lng);
  }

  /**
   * 高德地图导航
   */
  public boolean openAmapForNavigation() {
    // Without coordinates, AMap navigates by using addr as a keyword.
    if (lat == 0 && lng == 0) {
      return amapKeywordRoute(mContext, addr);
    } else {
      return amapNavigation(mContext, lat, lng);
    }
  }

  /**
   * 腾讯地图导航
   */
  public boolean openTencentForRouteAndNavigation() {
    // Without coordinates there is no tocoord to route to, so a keyword search on addr is opened
    // instead.
    if (lat == 0 && lng == 0) {
      return tencentSearch(mContext, addr);
    } else {
      return tencentRoute(mContext, addr, lat, lng);
    }
  }

  /**
   * 谷歌地图导航
   */
  public boolean openGGForNavigation() {
    // 调用导航打开谷歌地图
    Uri uri = Uri.parse("google.navigation:q=" + addr + "&mode=d");
    // Navigation uses addr alone as the target; lat and lng do not appear in this URI, and addr is
    // inserted without Uri.encode.
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.setPackage(PACKAGE_NAME_GG);
    if (AppInstallUtil.isInstalled(mContext, PACKAGE_NAME_GG)) {
      mContext.startActivity(intent);
      return true;
    }
    return false;
  }

  /**
   * 路线
   *
   * @return 是否打开成功
   */
  public boolean startMapForRoute() {
    // Route order mirrors navigation, but AMap and Baidu use their route planners; Google falls
    // back to navigation by address.
    return openAmapForRoute() || openBaiduForRoute() || openTencentForRouteAndNavigation() || openGGForNavigation();
  }

  /**
   * 高德地图路线
   *
   * @return 是否打开成功
   */
  public boolean openAmapForRoute() {
    // With coordinates, addr also becomes the dname label of the planned route.
    if (lat == 0 && lng == 0) {
      return amapKeywordRoute(mContext, addr);
    } else {
      return amapRoute(mContext, lat, lng, addr);
    }
  }


  /**
   * gcj02_To_Bd09 <br/><br/>
   * <b>Note:</b> 转换为百度坐标系
   */
  public static LatLng gcj02_To_Bd09(double lat, double lng) {
    // Moves the point to polar form, perturbs radius and angle by small sine and cosine terms,
    // then adds fixed offsets. For lat 0, lng 0: z = 0, theta = 0.000003, so the result is lat
    // 0.006, lng 0.0065.
    double x = lng, y = lat;
    double z = Math.sqrt(x * x + y * y) + 0.00002
            * Math.sin(y * Math.PI);
    double theta = Math.atan2(y, x) + 0.000003
            * Math.cos(x * Math.PI);
    double bd_lng = z * Math.cos(theta) + 0.0065;
    double bd_lat = z * Math.sin(theta) + 0.006;
    return new LatLng(bd_lat, bd_lng);
  }

  /**
   * bd09_To_Gcj02 <br/><br/>
   * <b>Note:</b> 转换为高德、腾讯坐标系
   */
  public static LatLng bd09_To_Gcj02(double lat, double lng) {
    // Subtracts the offsets first, then applies the opposite perturbations to radius and angle.
    // For lat 0.006, lng 0.0065 this gives x = y = 0 and returns lat 0, lng 0; in general the
    // result only approximately undoes gcj02_To_Bd09.
    double x = lng - 0.0065, y = lat - 0.006;
    double z = Math.sqrt(x * x + y * y) - 0.00002
            * Math.sin(y * Math.PI);
    double theta = Math.atan2(y, x) - 0.000003
            * Math.cos(x * Math.PI);
    double gg_lng = z * Math.cos(theta);
    double gg_lat = z * Math.sin(theta);
    return new LatLng(gg_lat, gg_lng);
  }

  /**
   * Immutable lat/lng pair returned by the two converters, lat first like the rest of this class.
   */
  public static final class LatLng {

    public final double lat;
    public final double lng;

    public LatLng(double lat, double lng) {
      this.lat = lat;
      this.lng = lng;
    }
  }
}
