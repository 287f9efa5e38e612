/*
 * Talks to the remote file service over Hessian. upLoad queues file description rows in a data
 * set, and submit sends that data set with the user's credentials as a FileDataCommit call.
 * getShareWebLink makes a separate FileDataWebLink call for one file. Both calls build a fresh
 * proxy to PanUrls.file_service and return the JResponseObject, or null if the proxy cannot be
 * built or the call throws.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.caucho.hessian.client.HessianProxyFactory;
import com.core.servlet.AFInvokeMethod;
import com.efounder.builder.base.data.EFDataSet;
import com.efounder.builder.base.data.EFRowSet;
import com.efounder.eai.data.JParamObject;
import com.efounder.eai.data.JResponseObject;

import java.net.MalformedURLException;

public class HessionRequest {
    private AFInvokeMethod service;
    private EFDataSet dataSet ;
    private JResponseObject RO;
    public final static String file_service = "";
    
    private Context context; 
    public HessionRequest(Context context){
    	dataSet=EFDataSet.getInstance("");
    	this.context =context;
    }
    /**
     * Adds one UPFILE row to the shared data set. Call it for each file before submit, which sends
     * that data set in a single call.
     */
    public void upLoad(String guid,String ParentGuid,String FileName,String FileLength,String MD5,String LastMD5){
    	EFRowSet rowSet = new EFRowSet();
		rowSet.setValue("CMD", "UPFILE");
		rowSet.setValue("Guid", guid);
		rowSet.setValue("ParentGuid", ParentGuid);
		rowSet.setValue("FileName", FileName);
		rowSet.setValue("FileLength", FileLength);
		rowSet.setValue("MD5", MD5);
		rowSet.setValue("LastMD5", LastMD5);
		dataSet.insertRowSet(rowSet);
    }
    public JResponseObject submit(String userid,String passwd){
        HessianProxyFactory factory = new HessianProxyFactory();
        // The proxy does not ask for Hessian 2 replies.
        factory.setHessian2Reply(false);

        try {
            service = (AFInvokeMethod) factory.create(AFInvokeMethod.class,PanUrls.file_service);//Class对应相应的服务接口
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
       
         JParamObject PO=new JParamObject();
         PO.SetValueByParamName("UserId", userid);
         PO.SetValueByParamName("Pass", passwd);
         PO.SetValueByParamName("FROM", "ANDROID");
         JResponseObject object = null;
         try {	
             // Any exception from the remote call is printed, and null is returned.
             RO=(JResponseObject)service.SVR("FileDataCommit",PO, dataSet, null, null);
             
             object = RO;
			} catch (Exception e) {
				e.printStackTrace();
			}
             return object;	
    }
	public JResponseObject getShareWebLink(String userid, String passwd,
			String guid,String md5) {
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setHessian2Reply(false);

		try {
			service = (AFInvokeMethod) factory.create(AFInvokeMethod.class,
					PanUrls.file_service);// Class对应相应的服务接口
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		JParamObject PO = new JParamObject();
		PO.SetValueByParamName("UserId", userid);
		PO.SetValueByParamName("Pass", passwd);
		PO.SetValueByParamName("FROM", "ANDROID");
		PO.SetValueByParamName("Guid", guid);
		PO.SetValueByParamName("MD5", md5);
		// Guid and MD5 identify the file, and CUT is sent as "1". No data set is passed with this
		// call.
		PO.SetValueByParamName("CUT", "1");
		JResponseObject object = null;
		try {
			RO = (JResponseObject) service.SVR("FileDataWebLink", PO, null, null, null);
			object = RO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
