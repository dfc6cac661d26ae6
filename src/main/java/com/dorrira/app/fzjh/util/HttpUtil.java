/*
 * Sends HTTP requests with HttpURLConnection and returns the status, message and text body in an
 * HttpResult. The String-URL overloads only parse the address and delegate to the URL overloads,
 * while fzjhRequest, updateRequest and uuidRequest first fill the caller's header map with device
 * and app fields, choosing the body-less or body-writing request by whether content is empty.
 * fzjhRequest signs each call with a random nonce and the counter time sFzjhLocalWebTime, and
 * every completed response overwrites sCurrentTime from the server's Date header. A malformed URL
 * yields null; any other failure yields an HttpResult with code 0 and null content.
 */
package com.dorrira.app.fzjh.util;

import android.text.TextUtils;

import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class HttpUtil {
    /**
     * Written by both URL request methods from the response Date header, in epoch milliseconds; it
     * becomes 0 when the server sends no Date header, since getDate returns 0 then.
     */
    public static long sCurrentTime = 0;//系统时间，用于校准时间
    
	/**
	 * Not wall-clock time: a counter that fzjhRequest raises by 0.0001 per call and sends as the
	 * time header.
	 */
	public static double sFzjhLocalWebTime = 0.0;	// 分账街机使用；内置客户端记录发送数据到服务器的时间
   
    /**
     * Holds one response; code stays 0 and message and content stay null when the request fails
     * before they are assigned.
     */
    public static class HttpResult{
    	public int code;		// 服务端返回代码，如200
    	public String message;	// 服务端 http 数据响应消息，如“ OK”
    	public String content;	// 服务端 http 数据响应内容
    	
    	@Override
    	public String toString(){
    		StringBuilder sb = new StringBuilder();
    		sb.append("code=");
    		sb.append(code);
    		sb.append(",message=");
    		sb.append(message);
    		sb.append(",content=");
    		sb.append(content);
    		sb.append(",");
    		// Prints only the byte count rather than the data, or byte=null when unset.
    		sb.append(bytes == null ? "byte=" + bytes : "byte length=" + bytes.length);
    		
    		return sb.toString();
    	}
    	
    	public byte[] bytes;
    }
    
    public static HttpResult request(final String strUrl, final String method, final HashMap<String, String> headerMap, final String charSetName){
        HttpResult result = null;
        
        URL url = null;
        try {
            url = new URL(strUrl);
            
            // Returns null when strUrl cannot be parsed, since the exception is only printed.
            result = request(url, method, headerMap, charSetName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 分账街机定制的请求，里面会自动设置相关请求头部信息
     * @param strUrl                    请求地址
     * @param method                    请求方法 "GET"/"POST"
     * @param headerMap                 请求头部，可为空，里面会自动添加相关参数
     * @param charSetName               请求编码
     * @param content                   请求内容
     */
    public static HttpResult fzjhRequest(final String strUrl, final String method, HashMap<String, String> headerMap, final String charSetName, final String content){
        HttpResult result = null;
        try {
            URL url = new URL(strUrl);
            
            // A null map is replaced; a non-null map is the caller's own and is modified in place,
            // with these keys overwriting any the caller set under the same names.
            if(headerMap == null){
                headerMap = new HashMap<String, String>();
            }
            
            headerMap.put("uuid", AndroidSdkProvider.getIdfv());
            headerMap.put("userid", JniNative.GetUserValue("userid"));
            headerMap.put("channel", AndroidSdkProvider.getChannel());
            headerMap.put("pkname", AndroidSdkProvider.getPackageName());
            headerMap.put("pksig", AndroidSdkProvider.getSignature());
            headerMap.put("platform", AndroidSdkProvider.getPlatformName());
            // Locale.US keeps the decimal point a '.' whatever the device locale, and #0.0000
            // fixes four decimals, so the first call sends 0.0001 and the second 0.0002.
            final DecimalFormat df = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.US));
            final String sTimeLong;
            // Incrementing and formatting under the class lock keeps concurrent fzjhRequest calls
            // from sending the same time value.
            synchronized (HttpUtil.class) {
                sFzjhLocalWebTime += 0.0001;
                sTimeLong = df.format(sFzjhLocalWebTime);	// 本地时间自然增长
            }
            // The signature is built over the exact string placed in the time header below, so
            // both must use sTimeLong.
            final String[] nonceAndSig = getNonceAndSig(sTimeLong);
            headerMap.put("nouce", nonceAndSig[0]);
            headerMap.put("sig", nonceAndSig[1]);
            headerMap.put("time", sTimeLong);
            headerMap.put("device", AndroidSdkProvider.getDevInfo());
            headerMap.put("ver", AndroidSdkProvider.getVersion());
            headerMap.put("hotver", JniNative.UpdateManagerGetVersion());
            
            Log.w("http", headerMap.toString());
            
           
            // TextUtils.isEmpty treats null and "" alike, so either sends no body through the
            // four-argument request.
            if (TextUtils.isEmpty(content)) {
                result = request(url, method, headerMap, charSetName);
			}else
                result = request(url, method, headerMap, charSetName, content);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 自动升级请求的定制数据，和 fzjhRequest 相比只提供基本功能的 header
     * @param strUrl                                请求地址
     * @param method                                请求方法
     * @param headerMap                             请求的 header
     * @param charSetName                           请求的编码
     * @param content                               请求的内容
     */
    public static HttpResult updateRequest(final String strUrl, final String method, HashMap<String, String> headerMap, final String charSetName, final String content){
        HttpResult result = null;
        try {
            URL url = new URL(strUrl);
            
            if(headerMap == null){
                headerMap = new HashMap<String, String>();
            }
            
            // Fills the same header keys as fzjhRequest but with blank nonce, sig and userid and 0
            // for time and hotver, so no native signing or counter update happens.
            headerMap.put("uuid", AndroidSdkProvider.getIdfv());
            headerMap.put("device", AndroidSdkProvider.getDevInfo());
            headerMap.put("ver", AndroidSdkProvider.getVersion());
            headerMap.put("channel", AndroidSdkProvider.getChannel());
            headerMap.put("pkname", AndroidSdkProvider.getPackageName());
            headerMap.put("pksig", AndroidSdkProvider.getSignature());
            headerMap.put("platform", AndroidSdkProvider.getPlatformName());
            // 这里不做签名，只留下相关属性
            headerMap.put("nouce", "");
            headerMap.put("sig", "");
            headerMap.put("time", 0 + "");
            headerMap.put("hotver", 0 + "");
            headerMap.put("userid", "");
            
            Log.w("http", headerMap.toString());
            
            
            if (TextUtils.isEmpty(content)) {
                result = request(url, method, headerMap, charSetName);
            }else
                result = request(url, method, headerMap, charSetName, content);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static HttpResult uuidRequest(final String strUrl, final String method, HashMap<String, String> headerMap, final String charSetName, final String content){
        HttpResult result = null;
        try {
            URL url = new URL(strUrl);
            
            if(headerMap == null){
                headerMap = new HashMap<String, String>();
            }
            
            // Same headers as updateRequest except that uuid comes from
            // AndroidSdkProvider.getUuidByDeviceInfo instead of getIdfv.
            headerMap.put("uuid", AndroidSdkProvider.getUuidByDeviceInfo());
            headerMap.put("device", AndroidSdkProvider.getDevInfo());
            headerMap.put("ver", AndroidSdkProvider.getVersion());
            headerMap.put("channel", AndroidSdkProvider.getChannel());
            headerMap.put("pkname", AndroidSdkProvider.getPackageName());
            headerMap.put("pksig", AndroidSdkProvider.getSignature());
            headerMap.put("platform", AndroidSdkProvider.getPlatformName());
            // 这里不做签名，只留下相关属性
            headerMap.put("nouce", "");
            headerMap.put("sig", "");
            headerMap.put("time", 0 + "");
            headerMap.put("hotver", 0 + "");
            headerMap.put("userid", "");
            
            Log.w("http", headerMap.toString());
            
            
            if (TextUtils.isEmpty(content)) {
                result = request(url, method, headerMap, charSetName);
            }else
                result = request(url, method, headerMap, charSetName, content);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 把long类型的数字转化为int.int形式的时间形式
     * 例如：1402299016102转化为1402299016.102
     * @param time  需要转化的时间
     * @return  转化后时间
     */
    private static String timeOfLong2Double(final long time){
        // Integer division splits milliseconds into whole seconds and the remaining milliseconds,
        // which are then joined with a dot.
        long lDouble = time/1000l;
        long lInt = time-(lDouble*1000l);
        return (lDouble+"."+lInt);
    }
    
    
    private static String[] getNonceAndSig(String sTime){
        String sNonce = "";
        String sSig = "";
        
        Random random = new SecureRandom();
        int len = 6;
        // 只取大小写字母，跳过 91-96 之间的符号以及 'e'
        
        for(int i=0; i<len; i++){
            // nextInt(57) + 65 yields codes 65 to 121, that is 'A' through 'y'; the loop redraws
            // on the six codes between 'Z' and 'a' and on 'e'.
            int char_index = random.nextInt(57) + 65;
            
            while(char_index > 90 && char_index < 97 || char_index == 'e'){
            	char_index = random.nextInt(57) + 65;
            }
            sNonce += (char)char_index;
        }
        
        // The signature is computed by native code from the nonce and the time string; both are
        // returned so the caller can send the nonce alongside it.
        sSig = JniNative.doMd5ForHttpRequest(sNonce, sTime);
        
        return new String[]{sNonce, sSig};
    }
    
    public static HttpResult request(final String strUrl,final String method,final HashMap<String,String> headerMap,final String charSetName,final String content){
        HttpResult result = null;
        
        URL url = null;
        try {
            url = new URL(strUrl);
            result = request(url, method, headerMap, charSetName, content);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sends a request without a body and reads the whole response as text with the given charset,
     * UTF-8 when none is given.
     */
    public static HttpResult request(URL url, String method, HashMap<String, String> headerMap, String charSetName){
        HttpResult result = new HttpResult();
        
        InputStreamReader reader_client = null;
        StringBuffer sbf_client = new StringBuffer();
        Log.w("HttpUtil","request url = "+url.toString());
        
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and each read are limited to 10 seconds.
            conn.setConnectTimeout(10000);  //超时时间为10秒
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if(headerMap != null){
                for(String key:headerMap.keySet()){
                    String value = headerMap.get(key);
                    // addRequestProperty adds rather than replaces, but each key in the map is
                    // unique, so every header is sent once with its map value.
                    conn.addRequestProperty(key, value);
                }
            }
            conn.connect();
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            
            String logPrefix = url +" "+method+" "+code+" "+message;
            Log.w("HttpUtil",logPrefix);
            
            // For status 400 or higher getInputStream throws, so the catch below leaves code at 0
            // even though the status was read.
            InputStream inputStream = conn.getInputStream();
            String charset = TextUtils.isEmpty(charSetName)?"UTF-8":charSetName;
            reader_client = new InputStreamReader(inputStream,charset);
            char[] strRead = new char[4096];
            int len_client = 0;
            // read returns -1 at end of stream, ending the loop; each pass copies only the
            // len_client characters actually filled.
            while((len_client = reader_client.read(strRead))>0){
                for(int i = 0; i < len_client; i++){
                    sbf_client.append(strRead[i]);
                }
            }
            
            // 校准时间
            long ld = conn.getDate();//获取所请求资源的传输时间（格林威治标准时间）
            Date date = new Date(ld);
            Log.w("HttpUtil",date.getHours()+"时"+date.getMinutes()+"分"+date.getSeconds()+"秒");
            // sCurrentTime is overwritten after every successful read, so it holds the Date of the
            // latest response from any server.
            sCurrentTime = date.getTime();
            
            
            result.code = code;
            result.content = sbf_client.toString();
            result.message = message;
        } catch (Exception e) {
            Log.e("HttpUtil", e.toString(),e);
            e.printStackTrace();
        }finally{
            // The finally runs on both paths, so the reader opened for the body is closed even
            // when reading fails.
            IOUtil.closeSilently(reader_client);
        }
        return result;
    }
    
    
    /**
     * Same as the body-less request but enables output and writes content as the request body
     * before reading the status.
     */
    public static HttpResult request(URL url,final String method,final HashMap<String,String> headerMap,final String charSetName,final String content){
        HttpResult result = new HttpResult();
        
        InputStreamReader reader_client = null;
        StringBuffer sbf_client = new StringBuffer();
        Log.w("HttpUtil","request url = "+url.toString()+" content = "+content);
        try {
            // 通过HTTP获得
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000); // 超时时间为10秒
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if(headerMap != null){
                for(String key:headerMap.keySet()){
                    String value = headerMap.get(key);
                    conn.addRequestProperty(key, value);
                }
            }
            conn.setDoInput(true);
            // setDoOutput has to be set before connect, since getOutputStream below needs it.
            conn.setDoOutput(true);
            conn.connect();
            
            // 写入请求内容
            OutputStream outStream = conn.getOutputStream();
            final String charset = TextUtils.isEmpty(charSetName)?"UTF-8":charSetName;
            
            // The writer has no charset argument, so the body is encoded with the platform default
            // charset; charset applies only to decoding the response.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(outStream));
            writer.write(content);
            // Closing the writer flushes and closes the output stream, completing the body before
            // getResponseCode waits for the reply.
            writer.close();
            
            int code = conn.getResponseCode();//从服务器接收，返回状态码200为访问良好
            String message = conn.getResponseMessage();

            String logPrefix = url +" "+method+" "+code+" "+message;
            Log.w("HttpUtil",logPrefix);
            
            InputStream inputStream = conn.getInputStream();
            reader_client = new InputStreamReader(inputStream,charset);
            char[] strRead = new char[4096];
            int len_client = 0;
            while((len_client = reader_client.read(strRead))>0){
        	    Log.hex("http", strRead, len_client);
                for(int i = 0; i < len_client; i++){
                    sbf_client.append(strRead[i]);
                }
            }
            
            // 校准时间
            long ld = conn.getDate();//获取所请求资源的传输时间（格林威治标准时间）
            Date date = new Date(ld);
            Log.w("HttpUtil",date.getHours()+"时"+date.getMinutes()+"分"+date.getSeconds()+"秒");
            sCurrentTime = date.getTime();
            
            
            result.code = code;
            result.content = sbf_client.toString();
            result.message = message;
        } catch (Exception e) {
            Log.e("HttpUtil", e.toString(),e);
            e.printStackTrace();
        }finally{
            IOUtil.closeSilently(reader_client);
        }
        return result;
    }
    
    private URL asURL(String url) throws MalformedURLException{
        return new URL(url);
    }
    
    /**
     * Form-encodes with UTF-8, so a space becomes + and & becomes %26: 'a b&c' gives 'a+b%26c';
     * null or empty input returns an empty string.
     */
    public static String UrlEncoder(String strUL){
        String sReturn = "";
        if(TextUtils.isEmpty(strUL)){
            return "";
        }
        
        try {
            sReturn = URLEncoder.encode(strUL, "UTF-8");
            Log.w("url", "en: "+strUL +" --> "+sReturn);
        } catch (UnsupportedEncodingException e) {
            // On the encoding exception sReturn stays empty.
            e.printStackTrace();
        }
        return sReturn;
    }
}
