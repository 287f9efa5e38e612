/*
 * Uploads one local file to a fixed HTTP servlet as a multipart form, after asking a check service
 * whether the upload is needed at all. doInBackground hashes the file, calls fileUploadCheck, and
 * only on the "upload" answer streams the form fields and file bytes, publishing (sent, total)
 * pairs that onProgressUpdate forwards to the listener. onPostExecute then reports onSuccess or
 * onFailure with mErrorMessage, which doInBackground fills on some failure paths. The nested trust
 * manager and hostname verifier delegate to the platform defaults, and trustAllHosts installs them
 * for the whole process.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.landalin.jntv.interfaces.JNTV;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<Object, Long, Boolean> {
	private static final String TAG = "FileUploadTask";
	private Context mContext;
	private FileInfo mFileInfo;
	private OnCompleteListener mListener;
	/**
	 * Set only on some failure paths; a non-200 response or a body without "OK" leaves it null, so
	 * onFailure can receive null.
	 */
	private String mErrorMessage;

	/**
	 * Captured once when the class loads, so replacing the default verifier with hnv later does
	 * not make hnv delegate to itself.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	private myX509TrustManager xtm = new myX509TrustManager();
	private myHostnameVerifier hnv = new myHostnameVerifier();

	/**
	 * Returns the first X509TrustManager from the default factory initialised with a null
	 * KeyStore, which selects the system trust store; returns null if none exists or setup throws.
	 */
	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Delegates each check to the platform trust manager and, when none was found, rejects every
	 * chain with CertificateException instead of accepting it.
	 */
	class myX509TrustManager implements X509TrustManager
	{
		private final X509TrustManager platformTm = platformTrustManager();

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (platformTm == null) {
				throw new CertificateException("No X509TrustManager available");
			}
			platformTm.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (platformTm == null) {
				throw new CertificateException("No X509TrustManager available");
			}
			platformTm.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns an empty array rather than null when no platform manager exists.
			return platformTm != null ? platformTm.getAcceptedIssuers() : new X509Certificate[0];
		}
	}

	/**
	 * Returns whatever the platform verifier decides for the host and session.
	 */
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return PLATFORM_VERIFIER.verify(hostname, session);
		}
	};

	class myHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Prints the requested host next to the peer host before deferring to the platform
			// verifier.
			System.out.println("Warning: URL Host: " + hostname + " vs. " +
					session.getPeerHost());
			return PLATFORM_VERIFIER.verify(hostname, session);
		}
	}

	public FileUploadTask(Context context) {
		mContext = context;
	}

	public void setOnCompleteListener(OnCompleteListener l) {
		mListener = l;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (mListener != null && values != null && values.length >= 2
				) {
			mListener.onProgressUpdate(values[0], values[1]);
		}
	}
	
	@Override
	protected Boolean doInBackground(Object... param) {
		// Expects param[0] to be a FileInfo, param[1] the user id and param[2] the password; a
		// fourth String is read as scale only when exactly four arguments are passed. Wrong types
		// or too few arguments throw here, outside the try block, so they escape the task instead
		// of becoming a failure result.
		mFileInfo = (FileInfo) param[0];
		String userid = (String) param[1];
		 String userPassword=(String)param[2];
		 String scale=null;
		 if (param.length==4) {
			 scale=(String)param[3];
		}
		
		Log.d(TAG, "GUID: " + mFileInfo.getGuid());
		Log.d(TAG, "Local: " + mFileInfo.getLocalName());
		Log.d(TAG, "Display: " + mFileInfo.getDisplayName());
		Log.d(TAG, "UserId: " + userid);
 
		Boolean result = false;
		Log.d(TAG, "start uploading: " + mFileInfo.getLocalName());
		String fileid = mFileInfo.getGuid();
		String parentID = mFileInfo.getParentGuid();
		Log.d(TAG, "parentID: " + parentID);
		// The file is located as path + separator + local name; if it is absent, result stays
		// false with the missing-file message.
		File file = new File(mFileInfo.getPath() + File.separator + mFileInfo.getLocalName());
		if (!file.exists()) {
			mErrorMessage = "上传文件不存在";

		} else {
			long fileLength = file.length();
			Log.d(TAG, "length: " + fileLength);
			// The length is kept on the FileInfo as a string because getLength later supplies the
			// FileLength form field.
			mFileInfo.setLength(String.valueOf(fileLength));
			String md5 = "";
			String lastMd5="";
			HttpURLConnection conn = null;
			// Start offset for the file copy; it stays 0, so the whole file is sent from its first
			// byte.
			Long tmpTotal = 0l;
			RandomAccessFile accFile = null;
		
		   try {
			   Md5Creater md5Creater=new Md5Creater();	
           	// A hashing failure is only logged: md5 remains the empty string and the check and
           	// upload still proceed with it.
           	try {
				   md5=md5Creater.getMD5FromFile(file);
				   mFileInfo.setMd5(md5);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
           	  
      	    Log.i(TAG, "MD5: " + md5);
				// The check answers -1, 0 or 1; 0 means the server already has the file, so the
				// task succeeds without sending any bytes.
				int checkResult= fileUploadCheck(userid,userPassword,fileid,
	        			  parentID,mFileInfo.getLocalName(),String.valueOf(fileLength),md5,lastMd5);
	        	
	           if (checkResult==-1) {
	        	    mErrorMessage="数据提交出错";
				
			   }else if (checkResult==0){
				   result=true;
			   }else if (checkResult==1) {
					// Parallel lists: the name at index i pairs with the value at index i, so both
					// must be appended in the same order.
					List<String> paranList=new ArrayList<String>();
					List<String> paranValueList=new ArrayList<String>();
				    paranList.add("USERID");
				    paranList.add("PASS");
				    paranList.add("PARENTGUID");
				    paranList.add("GUID");
				    paranList.add("FileName");
				    paranList.add("MD5");
				    paranList.add("FileLength");
				    paranList.add("FROM");
				    paranList.add("LastMD5");

				    paranValueList.add(userid);
				    paranValueList.add("");
				    paranValueList.add(parentID);
				    paranValueList.add(fileid);
				    paranValueList.add(file.getName());
				    paranValueList.add(md5);
				    paranValueList.add(mFileInfo.getLength());
				    paranValueList.add("ANDROID");
				    paranValueList.add(lastMd5);
				    
				    // Scale is added as an extra field only when a non-empty value was passed.
				    if (scale!=null&&!scale.equals("")) {
				       paranList.add("Scale");
					   paranValueList.add(scale);
				   }

				         Log.v(TAG, "upload start");
    	    			  String BOUNDARY = "---------7d4a6d158c9";
    	    			  URL url = new URL("http://www.radio-service.example/RadioApp/servlet/FileUploadServerletService");
						  conn = (HttpURLConnection) url.openConnection();
					    	conn.setDoOutput(true);
				    	    conn.setDoInput(true);
				    	    conn.setUseCaches(false);
				    	    conn.setRequestMethod("POST");
				    	    // Chunked streaming sends the body in 512 KB chunks without a
				    	    // Content-Length, so the connection need not buffer the whole request
				    	    // in memory first.
				    	    conn.setChunkedStreamingMode(512 * 1024);// 分块上传

				    	    conn.setRequestProperty("connection", "Keep-Alive");
				    	    conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
				    	    conn.setRequestProperty("Charsert","UTF-8");
				    	    conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
				    	    OutputStream out = new DataOutputStream(conn.getOutputStream());
				    	    
				    	    // Each form field becomes one part: "--" plus the boundary, a
				    	    // Content-Disposition line naming the field, a blank line, the value,
				    	    // then CRLF.
				    	    for (int i = 0; i < paranList.size(); i++) {
				    	    	StringBuilder sb = new StringBuilder();
					    	      sb.append("--");
					    	      sb.append(BOUNDARY);
					    	      sb.append("\r\n");
					    	      sb.append("Content-Disposition: form-data; name=\"" + paranList.get(i)
										+ "\"\r\n\r\n");
						    	  sb.append(paranValueList.get(i));
						     	  sb.append("\r\n");
						     	  byte[] data = sb.toString().getBytes();
							      out.write(data);
					    	}
				    	    
							StringBuilder sb = new StringBuilder();
					    	      sb.append("--");
					    	      sb.append(BOUNDARY);
					    	      sb.append("\r\n");
					    	      // The file part's headers end with a blank line, so the raw
					    	      // bytes written next form the part body.
					    	      sb.append("Content-Disposition: form-data;name=\"file\";filename=\""
						        + new String(file.getName().getBytes(), "utf-8")  + "\"\r\n");	
						          sb.append("Content-Type:application/octet-stream\r\n\r\n");	       
						     	  byte[] data = sb.toString().getBytes();
						          out.write(data);
						          out.flush();
						          int bytes = 0;
							      // The file is read in 1 KB blocks and each block is flushed and
							      // reported as (bytes sent so far, file length); e.g. after three
							      // full blocks of a 5000-byte file the listener gets (3072,
							      // 5000).
							      accFile   =   new   RandomAccessFile(file, "rw"); 
							      accFile.seek(tmpTotal); 
							      byte[] bufferOut = new byte[1024];
	    			              long temp = 0;
							      while ((bytes = accFile.read(bufferOut)) != -1) {
						    	   temp += bytes;
						    	   out.write(bufferOut, 0, bytes);
						           out.flush();	  
						           publishProgress(temp, fileLength);
						    	}
							   
							   out.flush();
						        // The closing delimiter puts "--" after the boundary to end the
						        // multipart body; the final (length, length) progress is reported
						        // once the whole form is written.
						        byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
						        out.write(end_data);
						        out.flush();
					            publishProgress(fileLength,fileLength);
					            out.close();
	    					    // getResponseCode waits for the server's reply after the body is
	    					    // closed; only a 200 response has its body read.
	    					    int responseCode = conn.getResponseCode();
	        					if (responseCode == 200) {
	        						  InputStream is = conn.getInputStream();
	        							ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        							byte[] buff = new byte[1024];
	        							
	        							while (true)
	        							{
	        								int read = is.read(buff);
	        								if (read == -1) {
	        									break;
	        								}
	        								bos.write(buff, 0, read);
	        							}
	        							
	        							byte[] rdata = bos.toByteArray();
	        							bos.close();
	        							is.close();
	        							String rstring=new String(rdata,"UTF-8");
	        							// Success is decided by the body containing "OK" anywhere,
	        							// not by an exact match.
	        							if (rstring.contains("OK")){
	        								 Log.v(TAG, "file upload success: "+mFileInfo.getLocalName()+":"+rstring);
	        								 conn.disconnect();
	        								 result=true;
	        							}else{
	        								  Log.v(TAG, "file upload error: "+mFileInfo.getLocalName()+":"+rstring);
	        								  conn.disconnect();
	        								  result=false;
	        							}
		        							
	        					}else {
	        						conn.disconnect();
	        					}
			   } else {

				    	mErrorMessage = "数据提交出错";
			   }
		   }catch (Exception e) {
			   // Any exception from the check or the upload ends here with the upload-failure
			   // message; result is set true only after the last call that can throw, so it stays
			   // false.
			   e.printStackTrace();
			   Log.d(TAG, "file upload failed: " + mFileInfo.getLocalName());
			   mErrorMessage = "文件上传失败";
		   }finally{
			   // Cleanup runs on every path: the reader is closed, the connection released, and
			   // the local file is marked for deletion when the virtual machine exits, whether or
			   // not the upload succeeded.
			   if (accFile!=null) {
					try {
						accFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			   if (conn!=null) {
					conn.disconnect();
				}
				if (file!=null) {
					file.deleteOnExit();
				}
		   }

		}
		return result;
	}

	/**
	 * Installs an SSLContext built on xtm as the default socket factory and hnv as the default
	 * hostname verifier for every HttpsURLConnection created afterwards in the process; an
	 * SSLContext failure is only logged, and the verifier is installed regardless.
	 */
	private void trustAllHosts() {

        try {
            // Create a trust manager backed by the platform's certificate chain validation
            SSLContext sc = SSLContext.getInstance("TLS");
            X509TrustManager[] xtmArray = new X509TrustManager[] {xtm};
            sc.init(null, xtmArray, new SecureRandom());
            if (sc != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sc
                        .getSocketFactory());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpsURLConnection.setDefaultHostnameVerifier(hnv);
    }
	
	/**
	 * Posts the credentials, guid and md5 to the share-link service and returns true only when the
	 * reply carries ErrorCode 0; a null reply gives false, while a reply without ErrorCode throws
	 * JSONException.
	 */
	private boolean getShareLink(String userId, String password, String guid, String md5) throws JSONException
	{
		Log.v(TAG, "ShareLink start");
		
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("userid", userId));
        paramList.add(new BasicNameValuePair("passwd", password));
        paramList.add(new BasicNameValuePair("guid", guid));
        paramList.add(new BasicNameValuePair("md5", md5));
		JSONObject object = JNTV.
				sdoPost("https://www.radio-service.example/RadioApp/servlet/FileShareLinkService", paramList);
		if (object != null && object.getInt("ErrorCode") == 0)
		{
			 Log.v(TAG, "ShareLink success");
			 return true;
		}
		Log.v(TAG, "ShareLink error");
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// With no listener the result is dropped; otherwise the mFileInfo set in doInBackground is
		// passed back in either case.
		if (mListener != null) 
		{
			if (result) {
				mListener.onSuccess(mFileInfo);
			} else {
				mListener.onFailure(mFileInfo, mErrorMessage);
			}
		}
	}
	
	public static interface OnCompleteListener {
		public void onSuccess(FileInfo fileInfo);
		public void onFailure(FileInfo fileInfo, String errorMessage);
		void onProgressUpdate(long now, long total);
	}
	
	// 上传前检测：0 无需上传，1 需要上传，-1 出错
	public int fileUploadCheck(String userid,String passwd,String guid,String parentGuid,String fileName,String fileLength,String md5,String lastMd5) throws JSONException
	{
		// Starts at -1, so a null reply, a non-zero ErrorCode or an unrecognised result string all
		// report an error.
		int checkResult =-1;
		Log.v(TAG, "check start");
		
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("userid",userid));
        paramList.add(new BasicNameValuePair("passwd", passwd));
        paramList.add(new BasicNameValuePair("guid", guid));
        paramList.add(new BasicNameValuePair("parentGuid", parentGuid));
        paramList.add(new BasicNameValuePair("fileName", fileName));
        paramList.add(new BasicNameValuePair("fileLength", fileLength));
        paramList.add(new BasicNameValuePair("md5", md5));
        paramList.add(new BasicNameValuePair("lastMd5", lastMd5));
        
       
		JSONObject object = JNTV.
				sdoPost("https://www.radio-service.example/RadioApp/servlet/FileUploadCheckService", paramList);

		if (object != null && object.getInt("ErrorCode") == 0)
		{
			JSONObject response = object.getJSONObject("ResponseObject");
			 if (response!=null) {
				 String result=response.getString("result");
				   // The result text is trimmed, so surrounding whitespace from the server still
				   // matches "OK" or "UP".
				   if ("OK".equals(result.trim())) {
				        checkResult=0;
				   }else if ("UP".equals(result.trim())) {
					   checkResult=1;
					   }
			}
		}
		
		return checkResult;
	}
}
