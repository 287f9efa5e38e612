/*
 * Runs a background service that queues files and downloads them one at a time over HTTP into the
 * download directory. Bound callers go through DownloadBinder; downloadAudio checks the database
 * record by code and either writes a new record and broadcasts ACTION_ADD_TASK or only shows a
 * toast. TaskBroadcastReciver handles that broadcast by adding, pausing or marking for deletion
 * entries in the shared mDownloadList, changing only their status strings. MyThread loops while
 * isRun, prunes the queue head, downloads the first entry, reacts after each chunk to status
 * changes made by the receiver, and broadcasts progress and completion. Status strings used: "1"
 * queued, "0" paused, "-1" deleted, "2" finished.
 */
package com.landalin.jntv.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.HttpUtil;

import droid.juning.li.tools.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

	/**
	 * ACTION_SCHEDULE is sent after every chunk written, ACTION_FISHED_TASK once on completion,
	 * and ACTION_ADD_TASK is both sent and received by this service.
	 */
	public static final String ACTION_SCHEDULE = "com.landalin.jntv.activity.DownloadService.SCHEDULE_UPDATE";
	public static final String ACTION_FISHED_TASK = "com.landalin.jntv.activity.DOWNLOADSERVICE.FISHED_TASK";
	public static final String ACTION_ADD_TASK = "com.landalin.jntv.activity.DownloadService.ADD_TASK";
	
	/**
	 * Key of the int extra the receiver reads; an intent without it is treated as OPETATOR_ADD.
	 */
	public static final String OPETATOR_TYPE = "OPETATOR_TYPE"; 
/**
 * 添加任务 1  暂停任务 0  删除任务 -1
 */
	public static final int OPETATOR_ADD = 1 ;
	public static final int OPETATOR_PAUSE = 0 ;
	public static final int OPETATOR_DELETE = -1 ;
	/**
	 * The receiver reads the literal "downloadObject", so this value must stay equal to it.
	 */
	public static final String DOWNLOAD_OBJECT = "downloadObject";
	/**
	 * Volatile so the worker sees the false written by onDestroy; it is checked only at the top of
	 * each loop pass.
	 */
	volatile boolean isRun = true;
	MyThread mth;
	private TaskBroadcastReciver taskBroadcastReciver = new TaskBroadcastReciver();
	/**
	 * Shared by the worker thread, the receiver and the binder; the element at index 0 is the one
	 * being downloaded.
	 */
	private Vector<DownloadBean> mDownloadList = new Vector<DownloadBean>();
	
	/**
	 * what 100 means the file already exists on disk; every other value shows the "added to queue"
	 * message.
	 */
	Handler mHandler = new Handler()
	{		
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 100:
					Toast.makeText(getApplicationContext(), "该文件已经下载过了，请查看下载列表!",Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(), R.string.add2_download_queue_info, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return new DownloadBinder();
	}

	/**
	 * 
	 * @param a_fileURI 文件URL地址
	 * @param mediaID 文件ID
	 */
	public void add2DownloadQueue(String a_fileURI, String mediaID, String mediaName, String bean)
	{
		// Only the empty string is replaced; the name is also the file name, so two tasks with the
		// same name share one path.
		if("".equals(mediaName))
			mediaName = "未知.mp3";
		
		FileUtils.ensureFileExists(DBDownload.resDownloadDir,true);
		DownloadBean item = new DownloadBean();
		item.setCode(mediaID);
		// A fresh record starts with zero lengths and status "1"; the caller's mediaID goes into
		// code, the key used by queryMediaByCodeDownloading and getBeanIndex.
		item.setDownloadedLength("0");
		item.setMediaID("0");
		item.setStatus("1");
		item.setName(mediaName);
		item.setFilePath(DBDownload.resDownloadDir + mediaName);
		item.setFileURI(a_fileURI);
		item.setSumLength("0");
		item.setDownloadDate(FileUtil.getStandTime());
		item.setAudioJson(bean);
		DBDownload download  = DBDownload.getInstance(JNTVApplication.getAppContext()) ;
		// The record is saved before the broadcast so the database holds it by the time the
		// receiver queues it.
		download.updateDownloadBean(item);
		
		// No OPETATOR_TYPE extra, so the receiver takes this as an add.
		Intent scheduleIntent = new Intent(ACTION_ADD_TASK);		
		scheduleIntent.putExtra(DOWNLOAD_OBJECT, item);
		JNTVApplication.getAppContext().sendBroadcast(scheduleIntent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i("frw", "onCreate");	
		// Registered on the application context, which is the context onDestroy unregisters from.
		IntentFilter itfilter= new IntentFilter( ACTION_ADD_TASK );
		// Only senders holding the app's own signature permission reach the receiver.
		this.getApplicationContext().registerReceiver(taskBroadcastReciver, itfilter, getPackageName() + ".permission.DOWNLOAD_TASK", null);
		
		Log.i("frw", "onCreate reg");	
		
		mth = new MyThread();
		mth.start();	
	}
	
	public class DownloadBinder extends Binder{

		public void downloadFile(String a_fileURI, String mediaID, String mediaName , String jsonObject){
			downloadAudio(a_fileURI,mediaID, mediaName , jsonObject);
		}
		/**
		 * Beans are appended with their current status and no broadcast; initDownloadQueue
		 * discards paused or deleted ones once they reach the head.
		 */
		public void downloadFileNoInfo(List<DownloadBean> arrayList)
		{
			mDownloadList.addAll(arrayList);
		}
	}
	
	private void downloadAudio(String a_fileURI, String mediaID, String mediaName , String jsonObject){		
		DownloadBean dBean = new DownloadBean();
		DBDownload download  = DBDownload.getInstance(JNTVApplication.getAppContext()) ;
		// Only the first stored record for this code decides what happens.
		List<DownloadBean> localExists = download.queryMediaByCodeDownloading(mediaID) ;
		if(localExists != null && localExists.size() > 0){
			dBean = localExists.get(0) ;
			switch(Integer.parseInt(dBean.getStatus()))
			{
			
			// A deleted record is recreated as a new download.
			case -1:
				add2DownloadQueue(a_fileURI, mediaID, mediaName, jsonObject);
				mHandler.sendEmptyMessage(0);
				break;
			// Already queued or in progress: nothing is changed, only the toast is shown.
			case 100:
			case 1:
				mHandler.sendEmptyMessage(0);
				break;
			// Paused: the broadcast makes the receiver set status "1" on the queued bean with this
			// code, or append this bean if none is queued.
			case 0:
				dBean.setStatus("1");
				
				Intent scheduleIntent = new Intent(ACTION_ADD_TASK);		
				scheduleIntent.putExtra(DOWNLOAD_OBJECT, dBean);
				JNTVApplication.getAppContext().sendBroadcast(scheduleIntent);
				mHandler.sendEmptyMessage(0);
				break;
			// Finished: re-downloaded only when the file is gone from disk; otherwise the "already
			// downloaded" toast.
			case 2:
				File downloadedFile = new File(dBean.getFilePath()) ;
				if(!downloadedFile.exists() ){
					add2DownloadQueue(a_fileURI, mediaID, mediaName, jsonObject);
				} else {
					mHandler.sendEmptyMessage(100);
				}
				break;
			default:
				add2DownloadQueue(a_fileURI, mediaID, mediaName, jsonObject);
				mHandler.sendEmptyMessage(0);
				break;
				
			}
		}else{
			add2DownloadQueue(a_fileURI, mediaID, mediaName, jsonObject);
			mHandler.sendEmptyMessage(0);
		}
	}
	
	
	class MyThread extends Thread
	{
		@Override
		public void run() {	
			
				while (isRun){
					DownloadBean downloadBean = null;
					initDownloadQueue();
					// With an empty queue or no network the thread polls every second.
					if(mDownloadList.size() < 1 || !HttpUtil.isNetworkConnected(
							getApplicationContext())){
						try {
							sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					}
					if(mDownloadList.size() > 0)
					{
						// The bean stays in the list while it downloads so the receiver can find
						// it by code and change its status.
						downloadBean = mDownloadList.get(0);
					}
					
					File f = DBDownload.getInstance(getApplicationContext()).makeFileExists(downloadBean) ;					
					String fileURL = downloadBean.getFileURI() ;
					
					InputStream in = null;
					BufferedOutputStream bos = null;
					
					long downloadedLength = 0;
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet( fileURL );
					try {				
						// FileOutputStream without append truncates the file, so each attempt
						// starts again from byte 0.
						bos = new BufferedOutputStream( new FileOutputStream( f ) );
						HttpResponse response = httpclient.execute( httpget );
						// Any status other than 200 drops the bean from the queue without changing
						// its database record.
						if( 200 ==  response.getStatusLine().getStatusCode() ) {
							HttpEntity entity = response.getEntity();
							// getContentLength returns -1 when the server sends no length.
							downloadBean.setSumLength(entity.getContentLength() + "");
							in = entity.getContent();
							int len = 0;
							byte[] buffer = new byte[100 * 1024];
							while( ( len = in.read( buffer ) ) > 0 ) { 
								bos.write( buffer, 0, len );
								downloadedLength = downloadedLength + len;
								downloadBean.setDownloadedLength(downloadedLength + "" );
								updateProcess(downloadBean);
								// The receiver changes status on this same object, so pause or
								// delete takes effect at the next chunk boundary; a pause saves
								// the bytes counted so far.
								if(downloadBean.getStatus().equals("-1"))
								{
									DBDownload.getInstance(getApplicationContext()).deleteMedia(downloadBean);
									synchronized(mDownloadList)
									{
										mDownloadList.remove(downloadBean);
									}
									break;
								}
								if(downloadBean.getStatus().equals("0")){
									DBDownload.getInstance(getApplicationContext()).updateDownloadBean(downloadBean) ;
									synchronized (mDownloadList)
									{
										mDownloadList.remove(downloadBean);
									}
									break ;
								}
							}
							// Fills in an unknown total at end of stream: total "-1" with 300000
							// bytes read becomes "300000", so the completion check below passes.
							if(len <= 0 && Long.parseLong(downloadBean.getSumLength()) < 0)
								downloadBean.setSumLength(downloadedLength + "");
							// A stream that ended short leaves the bean at the head, so the next
							// pass downloads it again from the start.
							if(Long.parseLong(downloadBean.getDownloadedLength()) == Long.parseLong(downloadBean.getSumLength())){
								downloadBean.setDownloadedLength(downloadedLength + "" );
								updateProcess(downloadBean);
								notifyFinish(downloadBean);
							}
						}else{
							synchronized (mDownloadList){
								mDownloadList.remove(downloadBean);
							}
						}
					} catch (Exception e) {
						// The bean remains queued, so after the one-second pause the same file is
						// retried.
						e.printStackTrace();
						try {
							sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					} finally{	
						// Going offline pauses and saves every queued bean and empties the queue;
						// they return only through new add broadcasts.
						if(!HttpUtil.isNetworkConnected(getApplicationContext())){
							for(DownloadBean  bean : mDownloadList){
								bean.setStatus("0");
								DBDownload download = DBDownload.getInstance(getApplicationContext()) ;
								download.updateDownloadBean(bean) ;
							}
							synchronized(mDownloadList){
								mDownloadList.clear();
							}
						}
						try {
							if( in != null )
								in.close();
							if( bos != null )
								bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A new client is built per download, so its connections are shut down
						// each pass.
						httpclient.getConnectionManager().shutdown();
					}
				}
		}
	}	
	
	/**
	 * Drops cancelled and paused tasks from the head of the queue,
	 * stopping at the first task that is still waiting.
	 */
	public void initDownloadQueue()
	{
		synchronized(mDownloadList) {
		Iterator<DownloadBean> iterator = mDownloadList.iterator();
		while(iterator.hasNext())
		{
			DownloadBean bean = iterator.next();
			if(Integer.parseInt(bean.getStatus()) == -1)
			{
				DBDownload.getInstance(getApplicationContext()).deleteMedia(bean);
				File file = new File(bean.getFilePath());
				if(file.exists())
					file.delete();
				iterator.remove();
			}else if(Integer.parseInt(bean.getStatus()) == 0)
			{
				DBDownload.getInstance(getApplicationContext()).updateDownloadBean(bean);
				synchronized(mDownloadList)
				{
					iterator.remove();
				}
			}else
				break;
		}
		}
	}
	
	public void updateProcess(DownloadBean downloadBean) {
		Intent scheduleIntent = new Intent(ACTION_SCHEDULE);
		scheduleIntent.putExtra(DOWNLOAD_OBJECT, downloadBean);
		sendBroadcast(scheduleIntent);
	}
	
	/**
	 * Status "2" is set before broadcasting and saving; removing the bean lets the next pass take
	 * the next head.
	 */
	public void notifyFinish(DownloadBean downloadBean) {
		downloadBean.setStatus("2");
		Intent scheduleIntent = new Intent(ACTION_FISHED_TASK);
		scheduleIntent.putExtra(DOWNLOAD_OBJECT, downloadBean);
		sendBroadcast(scheduleIntent);
		DBDownload download  = DBDownload.getInstance(getApplicationContext()) ;
		download.updateDownloadBean(downloadBean);
		mDownloadList.remove(downloadBean);
	}

    @Override
    public void onDestroy() {
    	Log.i("frw", "onDestroy");	
    	// The thread is not interrupted; it stops after the current pass finishes.
    	isRun = false;
    	this.getApplicationContext().unregisterReceiver(taskBroadcastReciver);
        super.onDestroy();
    }
    
    class TaskBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadBean queueDownloadBean = (DownloadBean) intent.getExtras().get("downloadObject");
			// Beans whose file path resolves outside the download directory are ignored.
			if(!isInDownloadDir(queueDownloadBean.getFilePath()))
				return;
			
			Integer operatorType = intent.getIntExtra(OPETATOR_TYPE, OPETATOR_ADD) ;
			int index = getBeanIndex(queueDownloadBean);

			switch (operatorType) {
			// A bean already queued only gets status "1"; otherwise the received bean is appended
			// at the tail.
			case OPETATOR_ADD:
				if(index != -1){
					DownloadBean orgBean = mDownloadList.get(index);
					orgBean.setStatus("1");
				}else {
					queueDownloadBean.setStatus("1");
					synchronized (mDownloadList) {
						mDownloadList.add(queueDownloadBean);
					}
				}
				break;
			case OPETATOR_PAUSE:
				// Pause only marks the bean; the worker or initDownloadQueue saves and removes it.
				if(index != -1){
					DownloadBean orgBean = mDownloadList.get(index);
					orgBean.setStatus("0"); 
					
				}
				break;
			case OPETATOR_DELETE:
				// A queued bean is marked for the worker to delete; one not queued has its record
				// deleted here.
				if(index != -1){
					DownloadBean orgBean = mDownloadList.get(index);
					orgBean.setStatus("-1");
				}else {
					DBDownload download = DBDownload.getInstance(
							getApplicationContext());
					download.deleteMedia(queueDownloadBean);
				}
				break;	
			default:
				break;
			}
		}
    }
    
    private boolean isInDownloadDir(String path){
    	if(path == null)
    		return false;
    	try {
    		// Canonical paths resolve ".." and symlinks; the trailing separator stops siblings
    		// matching, so base /x/dl rejects /x/dl2/a.mp3.
    		String base = new File(String.valueOf(DBDownload.resDownloadDir)).getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Linear search by code returning the first matching index, or -1 if none.
     */
    public int getBeanIndex(DownloadBean downloadBean){
    	int retIndex = -1 ;
    	for(int i = 0 ; i < mDownloadList.size() ; i++){
    		DownloadBean tempBean = mDownloadList.get(i) ;
    		if(downloadBean.getCode().equals(tempBean.getCode())){
    			retIndex = i ;
    			break;
    		}
    	}
    	return retIndex ;
    }
}
