/*
 * Holds the server endpoints for the file service. file_service and file_upload are built on
 * serverUrl, while file_download is a separate absolute address.
 */
package com.landalin.jntv.task;

public class PanUrls {
	public final static String serverUrl = "https://www.media-host.example/EnterpriseServerREST";
    public final static String file_service = serverUrl+"/FileService";
    public final static String file_download = "http://www.media-host.example/MediaApp/servlet/FileDownLoadServlet";
    public final static String file_upload = serverUrl + "/FileUpLoadServlet";

}
