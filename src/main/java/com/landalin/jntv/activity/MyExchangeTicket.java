/*
 * Lets the logged-in user choose how many exchange tickets to redeem for points and then submits
 * the exchange. Intent extras supply the user's Score, the points-per-ticket Rate, Start/End
 * timestamps and the activity Code. The add and reduce buttons move mCount within what the score
 * covers, and the exchange button checks count × Rate against the score before starting
 * ExchangeTast. The task shows the blocking mDialog, calls JNTV.exchangeTickets with the user id,
 * code and count, then shows the new score or the server's error in a custom dialog whose button
 * leaves the screen.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.DialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class MyExchangeTicket extends Activity implements View.OnClickListener
{
  private TextView mCountTextView;
  private TextView mAllScoreTextView;
  private Dialog mDialog;
  private Dialog mCustomDialog;
  /**
   * Kept as text and parsed with Integer.valueOf at every comparison.
   */
  private String mScore = "0";
  private String mRate;  //积分比例
  /**
   * Starts at 1, and the reduce button never takes it below 1.
   */
  private int mCount = 1;
  private String mEndDate;
  private String mStartDate;
  private String mCode;  //活动code
  private boolean mExchangeFlag = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_my_exchangeticket);
    
    //初始化提示框
    mDialog = DialogUtil.createDialog(this, ""); 
    // Not cancelable, so the progress dialog cannot be dismissed while the request runs.
    mDialog.setCancelable(false);
    
    ((TextView)findViewById(R.id.tv_num1_title)).setText(R.string.myexchangeticket);
    findViewById(R.id.iv_back).setOnClickListener(this);
    
    mCountTextView = (TextView) findViewById(R.id.count);
    mAllScoreTextView = (TextView) findViewById(R.id.userscore);
    
    //获取传递过来的值
    String score = getIntent().getStringExtra("Score");
    mScore = score==null?"0":score;
    mRate = getIntent().getStringExtra("Rate");
    String start = getIntent().getStringExtra("Start");
    String end = getIntent().getStringExtra("End");
    mCode = getIntent().getStringExtra("Code");
    // Reformats the 14-digit "yyyyMMddHHmmss" stamps to "yyyy.MM.dd", which keeps only the year,
    // month and day.
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");  
    SimpleDateFormat df1 = new SimpleDateFormat("yyyy.MM.dd"); 
    try {
      mStartDate=df1.format(df.parse(start));
      mEndDate=df1.format(df.parse(end));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    ((TextView)findViewById(R.id.score)).setText(mScore);
    ((TextView)findViewById(R.id.date1)).setText("活动有效期："+mStartDate+"-"+mEndDate);
    ((TextView)findViewById(R.id.rate)).setText(mRate+"积分=1张兑换券");
    
    findViewById(R.id.add).setOnClickListener(this);
    findViewById(R.id.reduce).setOnClickListener(this);
    findViewById(R.id.tv_exchange).setOnClickListener(this);
    // The starting total equals one ticket's cost, since mCount starts at 1.
    mAllScoreTextView.setText(mRate+"");
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.iv_back:
      onBackPressed();
      break;
    // Total cost is count × Rate: with Rate 50, going from 3 to 2 tickets shows 100.
    case R.id.reduce:  //减少兑换券张数
      if(mCount>1){
        --mCount;
        mCountTextView.setText(mCount + "");
        mAllScoreTextView.setText(mCount*Integer.valueOf(mRate)+"");
      }
      mCountTextView.setText(mCount + "");//如果当前为一张，仍显示1张
      break;
    case R.id.add:  //增加兑换券张数
      // The increment is applied first and undone if the cost exceeds the score. With score 120
      // and Rate 50, moving to 2 tickets (100) is kept, while moving to 3 (150) reverts to 2.
      ++mCount;
      if((mCount*Integer.valueOf(mRate))>Integer.valueOf(mScore)){
        --mCount;
      }else{
        mCountTextView.setText(mCount + "");
        mAllScoreTextView.setText(mCount*Integer.valueOf(mRate)+"");
      }
      break;
    case R.id.tv_exchange:  //兑换券兑换
      // Checked again here because mScore drops after a successful exchange on this same screen.
      if((mCount*Integer.valueOf(mRate))>Integer.valueOf(mScore)){//当前张数兑换积分是否超过用户总积分
        initDialog("您的积分余额不足，不能参与兑换，谢谢参与！");
        return;
      }else{
        // Relies on the application object being a JNTVApplication.
        LoginUser user = ((JNTVApplication)MyExchangeTicket.this.getApplication()).getLoginUser();
        String userid = user.getUserId();
        new ExchangeTast().execute(userid);
      }
      break;
    // tv_iknow lives in the custom dialog's layout, and initDialog makes this activity its
    // listener. Tapping it after either a success or an error message closes the dialog and leaves
    // the screen.
    case R.id.tv_iknow:
      if(mCustomDialog!=null){
        mCustomDialog.cancel();
      }
      onBackPressed();
      break;
    default:
      break;
    }
  }
  
  /**
   * Builds a new dialog on each call and replaces the reference in mCustomDialog. The size is
   * applied after show(), using integer division: a 1080×1920 screen gives 135×7 = 945 wide and
   * 274×3 = 822 high.
   */
  public void initDialog(String info){
    LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View view = mLayoutInflater.inflate(
        R.layout.layout_exchangeticket_dialog, null);
    TextView infoView = (TextView) view.findViewById(R.id.info);
    infoView.setText(info);
    view.findViewById(R.id.tv_iknow).setOnClickListener(this);
    
    mCustomDialog = new Dialog(MyExchangeTicket.this, R.style.Dialog_No_Border);
    mCustomDialog.setContentView(view);
    mCustomDialog.setCancelable(true);
    mCustomDialog.show();
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int screenHeight = getResources().getDisplayMetrics().heightPixels;
    WindowManager.LayoutParams lp = mCustomDialog.getWindow().getAttributes();
    lp.width = screenWidth / 8 * 7;//dialog宽度为屏幕宽度的7/8
    lp.height = screenHeight / 7*3;//dialog高度为屏幕高度的3/7
    mCustomDialog.getWindow().setAttributes(lp);
  }
  
  /**
   * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
   * mCode and mCount are read when the request is built, not when the task is created.
   */
  public class ExchangeTast extends AsyncTask<Object, Void, JSONObject> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mDialog.show();
    }
    
    @Override
    protected JSONObject doInBackground(Object... params)
    {
      String userid = (String) params[0];
      return JNTV.exchangeTickets( userid, mCode,String.valueOf(mCount));
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
      super.onPostExecute(result);
      mDialog.cancel();
      // A null result only triggers a toast; the user stays on the screen and can try again.
      if (result == null)
      {
        Toast.makeText(MyExchangeTicket.this, "兑换失败!", Toast.LENGTH_SHORT).show();
      }
      else
      {
        // The exchange counts as successful only when ErrorCode is the string "0"; otherwise
        // ErrorString is shown as it is.
        String errcode = (String) result.opt("ErrorCode");
        String errstr = (String) result.opt("ErrorString");
        if ("0".equals(errcode))
        {
          mExchangeFlag = true;
          JSONObject object = (JSONObject) result.opt("ResponseObject");
          // The remaining score from ResponseObject replaces mScore, so later add and exchange
          // checks use the reduced balance.
          mScore = object.optString("Score");
          ((TextView)findViewById(R.id.score)).setText(mScore);
          initDialog("已成功兑换，请在活动有效期内使用，谢谢参与！");
        } else {
          initDialog(errstr);
        }
      }
    }
  }
}
