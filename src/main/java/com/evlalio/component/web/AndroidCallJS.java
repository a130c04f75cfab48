/*
 * Pushes native data into the page in a WebView by building javascript: URLs that call named page
 * functions and running them with evaluateJavascript. Every string argument goes through escapeJs
 * before being spliced into a single-quoted JS literal, while numeric arguments are concatenated
 * as they are. Each call logs the value the page function returns.
 */
package com.evlalio.component.web;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.evlalio.until.log.YLog;
import com.evlalio.until.view.MyWebView;
import com.tencent.smtt.sdk.ValueCallback;

public class AndroidCallJS {

    private MyWebView webView;

    public AndroidCallJS( MyWebView webView){
        this.webView = webView;

    }

    /**
     * 将参数转义为可放入单引号 js 字符串中的内容
     */
    private static String escapeJs(Object value) {
        // String.valueOf turns null into the text null and a JSONArray into its JSON text, so
        // every argument type takes the same path.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 调用js方法 Android_Callback, 传递 id, depth, data, icontype
     **/
    public void onRecieveRFID(int icontype,String id,double depth,String data){
        YLog.writeLog("AnroidCallJs onRecieveRFID id="+id +"type:"+icontype+" \n depth="+depth+"\n data="+data);
        // depth and icontype are numeric and concatenated unescaped; the page receives all four as
        // strings in the order id, depth, data, icontype.
        String url = String.format("javascript:Android_Callback('"+escapeJs(id)+"','"+depth+"','"+escapeJs(data)+"','"+icontype+"')");
        webView.evaluateJavascript(url,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","onRecieveRFID value="+ value);
            }});
    }


    /**
     * 调用js方法 RefreshUploadData, 更新定位数据
     **/
    public void updateLocation(String data){
        // The whole location payload arrives as one escaped string argument.
        String url = String.format("javascript:RefreshUploadData('"+escapeJs(data)+"')");
        webView.evaluateJavascript(url,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","RefreshUploadData onReceiveValue value="+ value);
            }});
    }

    /**
     * 调用js方法 app_point_recovers，在地图中重绘人员轨迹
     */
    public void  recoveryUserProllingPath(JSONArray drawArray){
        // The JSONArray is serialized and escaped, so the page receives the trajectory points as
        // one JSON string.
        String url = String.format("javascript:app_point_recovers('"+escapeJs(drawArray)+"')");
        webView.evaluateJavascript(url,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","onReceiveValue value="+ value);
            }});
    }

    public void  recoveryUserNavPath(JSONArray drawArray){
        // Same as the patrol path above, but it calls the navigation path redraw function.
        String url = String.format("javascript:app_nav_point_recovers('"+escapeJs(drawArray)+"')");
        webView.evaluateJavascript(url,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","onReceiveValue value="+ value);
            }});
    }
    /**
     * 调用js方法 drawCalculateRoute 划线
     * @param drawData
     */
    public void drawCalculateRoute(String drawData){
        String router = String.format("javascript:drawCalculateRoute('"+escapeJs(drawData)+"')");
        YLog.writeLog("调用js划线：传递参数："+drawData);
        webView.evaluateJavascript(router,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","onReceiveValue value="+ value);
            }});
    }

    public void drawNavArrowImg(double longitude,double latitude,String imgUrl){
        // Only the image URL is escaped; the coordinates are plain double text.
        String update = String.format("javascript:drawNavArrowEnd('"+longitude+"','"+latitude+"','"+escapeJs(imgUrl)+"')");
        YLog.writeLog("调用js绘制终点图标：传递参数："+longitude+","+latitude);
        webView.evaluateJavascript(update,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","onReceiveValue value="+ value);
            }});
    }
    public void drawNavArrow(double longitude,double latitude,float speed){
        // Position and speed are all numeric, so none of them is escaped.
        String update = String.format("javascript:drawNavArrow('"+longitude+"','"+latitude+"','"+speed+"')");
        webView.evaluateJavascript(update,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","onReceiveValue value="+ value);
            }});
    }

    public void endNavigation(){
        String update = String.format("javascript:endNavigation()");
        webView.evaluateJavascript(update,new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value){
                Log.d("webactivity","onReceiveValue value="+ value);
            }});
    }


}
