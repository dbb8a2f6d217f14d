/*
 * Performs blocking HTTP calls: a form-encoded POST that returns the response text, a multipart
 * upload of one file with a ticket, and a GET or POST download streamed into a file. Each call
 * fills in and returns a result object. On success the result string is set. If the request body
 * throws, handlerHttpError nulls the result and stores a message resource id as the error code, so
 * callers inspect the result instead of catching. Each method releases its connection in a finally
 * block.
 */
package com.garbenia.games.capsracing.android.util;

import android.app.Activity;

import com.garbenia.capsracing.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import lombok.SneakyThrows;

public class HttpUtil {

	//The maximum time in milliseconds to wait while connecting.
	private static final int CONNECTION_TIMEOUT = 15000; //'Times Out' a connection after this amount of time

	/**
	 * urlParameters must be non-null and already form-encoded. It is written as the body as given,
	 * and its byte length sets Content-Length.
	 */
	public static HttpResultVO excutePost(String targetURL, String urlParameters, Activity act) {
		URL url;
        HttpURLConnection connection = null; 
        
        HttpResultVO ret = new HttpResultVO();
        
		try {
			//Create connection
			url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();
			
			//'Times Out' a connection after CONNECTION_TIMEOUT milliseconds
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", "" + 
			         Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");  
			connection.setUseCaches (false);
			
			connection.setDoInput(true);
			connection.setDoOutput(true);

			//Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			//Get Response	
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			// readLine strips line endings, so each line is rejoined with CRLF. A response "a\nb"
			// comes back as "a\r\nb\r\n".
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append("\r\n");
			}
			rd.close();
			
			ret.setResult(response.toString());
			
			
		} catch (Exception e) {

			// Any failure ends here with a null result and an error code. This includes a 4xx or
			// 5xx status, which getInputStream raises as an IOException.
			handlerHttpError(e, ret);

		} finally {

			if (connection != null) {
				
				try {
					connection.disconnect();
					
				} catch (Exception e) {
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * SneakyThrows lets checked exceptions from the disconnect in the finally block escape without
	 * a throws clause.
	 */
	@SneakyThrows
	public static HttpResultVO uploadFile(String requestURL, String ticket, File uploadFile, String fileID, Activity act) {
		HttpResultVO ret = new HttpResultVO();
		String charset = "UTF-8";
		MultipartUtility multipart = null;
		 
		try {
		    
		    multipart = new MultipartUtility(requestURL, charset);
		     
		    multipart.addHeaderField("User-Agent", "AcmeStudio");
		    
		    multipart.addFormField("description", "Upload PetoGol file");
		    multipart.addFormField("keywords", "replay,upload,PetoGol");
		    multipart.addFormField("ticket", ticket);
		     
		    // The server receives the file under a name built from fileID, whatever the local file
		    // is called. For example, "42" becomes replay_42.petogolz.
		    multipart.addFilePart("fileUpload", uploadFile, "replay_"+fileID+".petogolz", "application/octet-stream");
		    
		    multipart.finish();
		 
		    // Reaching this line means finish returned without throwing. The server's reply is not
		    // stored in the result.
		    ret.setResult("sucess");

		} catch (Exception e) {
			
			handlerHttpError(e, ret);
			
		} finally {

			if (multipart != null) {
				multipart.disconnect();
			}
		}
		
		return ret;
	}

	/**
	 * Only a ConnectException gets its own message. Timeouts and every other exception share one
	 * error code, and the stack trace is printed in all cases.
	 */
	private static void handlerHttpError(Throwable e, HttpResultVO ret) {
		ret.setResult(null);

        if(e instanceof SocketTimeoutException){
            ret.setErrorCode(R.string.msg_0000008);

        }else if(e instanceof ConnectException){
            ret.setErrorCode(R.string.msg_0000009);

        }else{
            ret.setErrorCode(R.string.msg_0000008);
            
        }
        
        e.printStackTrace();
	}

	/**
	 * Uses POST with urlParameters as the body when they are given, otherwise GET. The response
	 * body is copied byte for byte into fileDest, replacing its previous content.
	 */
	public static HttpResultVO downloadFile(String targetURL, String urlParameters, File fileDest, Activity act){
		URL url;
        HttpURLConnection connection = null;  
        HttpResultVO ret = new HttpResultVO();
        
		try {
			//Create connection
			url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();

			
			//'Times Out' a connection after CONNECTION_TIMEOUT milliseconds
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			if(urlParameters != null){
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Length",  ""+ Integer.toString(urlParameters.getBytes().length));
			}else{
				connection.setRequestMethod("GET");
			}
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Language", "en-US");  
			connection.setUseCaches (false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			//Send request
			
			if(urlParameters != null){
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

				try{
					wr.writeBytes(urlParameters);	
				}finally{
					wr.flush();
					wr.close();
				}
			}
			
			
			//Get Response	
			InputStream is = connection.getInputStream();

			BufferedInputStream br = new BufferedInputStream (is);
			
			//Create destination file
			fileDest.createNewFile();
			
			//Copiar arcivo
			BufferedOutputStream bw = new BufferedOutputStream (
					new FileOutputStream(fileDest));

			try{
				byte[] buffer = new byte[512];
				
				// Copies in 512-byte chunks until read returns -1. An empty body leaves fileDest
				// empty but still counts as success.
				int leng = br.read(buffer);
				if(leng != -1){
					while (leng != -1) {
						bw.write(buffer, 0, leng);
						leng = br.read(buffer);
					}	
				}
			}finally{
				
				// Both streams are closed even when a write fails, and bw is flushed first so that
				// buffered bytes reach the file.
				if(br != null){br.close();}
				
				if(bw != null){
					bw.flush();
					bw.close();
				}
			}
			
			ret.setResult("ok");
			
			
		} catch (Exception e) {

			// If the copy fails midway, partial content can remain in fileDest, since nothing here
			// deletes it.
			handlerHttpError(e, ret);

		} finally {

			if (connection != null) {
				
				try {
					connection.disconnect();
					
				} catch (Exception e) {
				}
			}
		}
		
		return ret;
	}

}
