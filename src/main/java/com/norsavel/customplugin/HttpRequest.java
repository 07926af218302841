/*
 * Performs blocking HTTP calls over java.net and joins each response body into one string. sendGet
 * and sendPost return an HttpPostRet whose code is "1" on success and "0" when any exception
 * occurred, with the exception text in place of the body. Both also log the URL, the parameters,
 * the result and the timing to standard output. sendFile streams a local file as the raw body of a
 * POST and returns the response text, or null on failure. Each method blocks until the whole
 * response has been read.
 */
package com.norsavel.customplugin;

import com.norsavel.hxyche.util.JsonUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class HttpRequest {
	/**
	 * param is appended after a "?" as given, so it must already be URL-encoded; a url ending in
	 * "/p" with param "a=1" requests ".../p?a=1", and an empty param still leaves a trailing "?".
	 */
	public static HttpPostRet sendGet(String url, String param){
		String req_code = "1";
		String req_ret = "";
		System.out.println("get============start:"+new Date().getTime());
		System.out.println("url============" +url);
		System.out.println("param============" +param);
        BufferedReader in = null;
        try {
            String urlNameString = url + "?" + param;
            URL realUrl = new URL(urlNameString);
            URLConnection connection = realUrl.openConnection();
            
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.connect();
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            // readLine strips line terminators, so the lines of a multi-line body are joined
            // without separators.
            while ((line = in.readLine()) != null) {
            	req_ret += line;
            }
        } catch (Exception e) {
            System.out.println("发送GET请求出现异常！" + e);
            // On any failure (bad URL, refused connection, HTTP error status) the code becomes "0"
            // and the content becomes the exception's text, replacing any partial body.
            req_code="0";
            req_ret=e.toString();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        HttpPostRet post_ret=new HttpPostRet();
        post_ret.setRetCode(req_code);
        post_ret.setRetContent(req_ret);
        System.out.println("req_ret========"+JsonUtil.toJson(post_ret));
        System.out.println("url============end:"+new Date().getTime());
        
        return post_ret;
    }
	
    public static HttpPostRet sendPost(String url, String param) {
    	String req_code = "1";
		String req_ret = "";
		
		System.out.println("post============start:"+new Date().getTime());
		System.out.println("url============" +url);
		System.out.println("param============" +param);
		
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;android/sh)");
            
            // With doOutput set, HttpURLConnection sends the request as a POST, and param is
            // written verbatim as the body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // PrintWriter encodes the body with the platform default charset.
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            // The flush pushes the whole body out before getInputStream waits for the response.
            out.flush();
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
            	req_ret += line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！" + e);
            // Failures follow the same convention as sendGet: code "0" with the exception text as
            // content.
            req_code="0";
            req_ret=e.toString();
        }
        finally{
            try{
                if(out!=null){
                    out.close();
                }
                if(in!=null){
                    in.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }
        HttpPostRet post_ret=new HttpPostRet();
        post_ret.setRetCode(req_code);
        post_ret.setRetContent(req_ret);
        System.out.println("req_ret========"+JsonUtil.toJson(post_ret));
        System.out.println("url============end:"+new Date().getTime());
        
        return post_ret;
    }
    
  
    public static String sendFile(String urlStr,String filePath){
    	// The part after the last "/" is sent in the "media" header, so "/sdcard/a/b.jpg" gives
    	// "b.jpg"; a path without "/" is used whole.
    	String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        try {  
            URL url = new URL(urlStr);  
            HttpURLConnection con=(HttpURLConnection)url.openConnection();  
            con.setDoInput(true);  
            con.setDoOutput(true);  
            con.setRequestMethod("POST");  
            con.addRequestProperty("media", fileName);
            con.setRequestProperty("content-type", "text/html");  
 
            BufferedOutputStream bos=new BufferedOutputStream(con.getOutputStream());  
  
            File file=new File(filePath);  
            FileInputStream in=new FileInputStream(file);  
            // The inner finally closes the file and the request stream even when copying fails;
            // the request body must be closed before the response is read.
            try {
                byte[] c=new byte[1024];  
                int n=0;  
                // Loops while read returns more than zero bytes; -1 at end of file ends the copy.
                while((n=in.read(c, 0, 1024))>0){  
                    bos.write(c, 0, n);  
                }  
                bos.flush();  
            } finally {
                in.close();  
                bos.close();
            }
  
            DataInputStream data_in=new DataInputStream(con.getInputStream());  
            BufferedReader reader = new BufferedReader(new InputStreamReader(data_in));
            String ret = "";
            String line;
            // The response lines are concatenated without separators, as in the other methods.
            while ((line = reader.readLine()) != null) {
                ret += line;
            }
            reader.close();
            return ret;
  
        } catch (Exception e) {  
            // Any error prints a stack trace and falls through to return null, so callers must
            // handle null.
            e.printStackTrace();
        }  
        return null;  
    }

    /**
     * Manual entry point that sends a GET with an empty parameter and prints the JSON form of the
     * result.
     */
    public static void main(String[] args) {
        HttpPostRet ret = HttpRequest.sendGet("http://api.example/app/user_order/bf_paid_notice", "");
        System.out.println(JsonUtil.toJson(ret));
    }
}
