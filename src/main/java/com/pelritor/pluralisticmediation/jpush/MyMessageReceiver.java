/*
 * Turns Alibaba Cloud push notifications into screen navigation for the mediation app.
 * onNotification reads type_id, case_id and room_id from the extra map. Some types start an
 * activity at once; others go through initData, which fetches the case detail over HTTP and picks
 * a screen from the returned CaseList fields. The context field is shared state: onNotification
 * and onMessage store the callback's context, and initData and its asynchronous callback use that
 * field to build the request, start activities and show toasts. Opening a notification from the
 * status bar always returns to the main frame activity, and the remaining callbacks only log.
 */
package com.pelritor.pluralisticmediation.jpush;

import android.content.Context;
import com.pelritor.pluralisticmediation.contants.ResourceConstants;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.activity.mine.ApplyCaseDetailActivity;
import com.pelritor.pluralisticmediation.activity.mine.CaseAuditActivity;
import com.pelritor.pluralisticmediation.activity.mine.CaseAuditDetailActivity;
import com.pelritor.pluralisticmediation.activity.mine.CaseDetailActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateProtocolActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediatorDialogListActivity;
import com.pelritor.pluralisticmediation.activity.mine.NoMediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.mine.NoMediateProtocolActivity;
import com.pelritor.pluralisticmediation.model.CaseList;
import com.pelritor.pluralisticmediation.task.HttpTask;
import com.pelritor.pluralisticmediation.task.HttpTaskCallBack;
import com.pelritor.pluralisticmediation.task.model.BaseResult;
import com.pelritor.pluralisticmediation.task.model.HttpResult;
import com.pelritor.pluralisticmediation.task.util.LoginFailure;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageReceiver extends MessageReceiver {
  /**
   * Holds whichever context the last onNotification or onMessage call received; initData reads
   * this field instead of taking a parameter, so it must be assigned before initData runs.
   */
  private Context context;
  /**
   * 接收推送通知的回调
   *
   * @param context
   * @param title   推送通知的标题
   * @param summary 推送通知的内容
   * @param extraMap  通知的额外部分
   */
  @Override
  public void onNotification(final Context context, final String title, final String summary, final Map<String, String> extraMap) {
    // Stored before dispatch because initData and its HTTP callback read the field, not this
    // parameter.
    this.context = context;
    Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
    System.out.println(title);
    System.out.println(summary);
    // Any of these keys may be absent and come back null; only type_id is checked, while case_id
    // and room_id are passed on as they are.
    String type_id = extraMap.get("type_id");
    final String case_id = extraMap.get("case_id");
    String room_id = extraMap.get("room_id");
    // Dispatch depends on type_id. Some types open a screen directly. Others call initData first
    // to fetch case details. A missing type_id, or one that matches no branch, opens nothing.
    if (type_id == null) return;
    // case_apply ends in CaseAuditDetailActivity, once initData has fetched the case status.
    if (type_id.equals("case_apply")) {
      initData(case_id, type_id);
    } else if (type_id.equals("case_audit_pass")){
      // case_audit_pass and case_back build the same intent, ApplyCaseDetailActivity with tag
      // "distributeApply". FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an
      // activity; CLEAR_TOP closes activities stacked above an existing instance.
      Intent intent=new Intent(context,ApplyCaseDetailActivity.class);
      intent.putExtra("id",case_id);
      intent.putExtra("tag","distributeApply");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }else if (type_id.equals("case_distribute_back")){
      // The audit list needs no case id, so no extras are added.
      Intent intent=new Intent(context,CaseAuditActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }else if (type_id.equals("case_distribute_mediator")){
      //去案件详情页
      initData(case_id, type_id);
    }else if (type_id.equals("case_back")){
      Intent intent=new Intent(context,ApplyCaseDetailActivity.class);
      intent.putExtra("id",case_id);
      intent.putExtra("tag","distributeApply");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }else if (type_id.equals("case_accept")){
      //去案件详情页
      initData(case_id, type_id);
    }else if (type_id.equals("case_call")){
      //去案件进行中页
      initData(case_id, type_id);
    }else if (type_id.equals("case_agreement")){
      //去案件协议详情页 待调解员签订
      initData(case_id, type_id);
    }else if (type_id.equals("case_agreement_disagree")){
      //去对话详情页面（对话列表）
      Intent intent=new Intent(context, MediatorDialogListActivity.class);
      // Only branch that uses room_id; it adds NEW_TASK alone, so activities already above an
      // existing instance are not cleared.
      intent.putExtra("room_id", room_id);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }else if (type_id.equals("case_start_sign")){
      //去案件协议详情页 待申请人和第三人签署
      initData(case_id, type_id);
    }
  }

  /**
   * 推送通知的回调方法
   *
   * @param context
   * @param message
   */
  @Override
  public void onMessage(Context context, CPushMessage message) {
    super.onMessage(context, message);
    // Updates the shared context the same way onNotification does.
    this.context = context;
    Log.e("MyMessageReceiver", "onMessage, messageId: " + message.getMessageId() + ", title: " + message.getTitle() + ", content:" + message.getContent());
  }

  /**
   * 从通知栏打开通知的扩展处理
   * @param title  推送通知的标题
   * @param summary   推送通知的内容
   * @param extraMap  通知的额外部分 转码为String
   */
  @Override
  public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
    System.out.println(title);
    System.out.println(summary);
    // Title, summary and extraMap play no part in navigation; every open from the notification bar
    // lands on the main frame screen.
    Intent intent = new Intent(context, MianFrameActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * 无动作通知点击回调。当在后台或阿里云控制台指定的通知动作为无逻辑跳转时,通知点击回调为onNotificationClickedWithNoAction而不是onNotificationOpened
   *
   * @param title     通知的标题
   * @param summary   通知的内容
   * @param extraMap  通知的额外部分
   */
  @Override
  protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    // Only logs, so a click on a no-action notification navigates nowhere.
    Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);

  }

  /**
   * 通知接受的回调
   *
   * @param title    　通知的标题
   * @param summary    通知的内容
   * @param extraMap   通知的额外部分
   * @param openType 通知打开的类型
   * @param openActivity 通知打开的Activity
   * @param openUrl  通知打开的URL
   */
  @Override
  protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    // Only logs; openType, openActivity and openUrl are not acted on here.
    Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
        + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
  }

  /**
   * 通知删除回调
   *
   */
  @Override
  protected void onNotificationRemoved(Context context, String messageId) {
    // Only logs the removal; messageId is not used.
    Log.e("MyMessageReceiver", "onNotificationRemoved");
  }

  /**
   * 获取案件详情
   */

  private void initData(final String case_id, final String type) {
    // Built from the shared context field, which onNotification set just before calling this
    // method.
    HttpTask task = new HttpTask(context);
    task.addParam("id", case_id);
    // The request is asynchronous; the screen is chosen later inside callBack, not when initData
    // returns.
    task.execute(ResourceConstants.API_CASE_DETAIL_URL, "GET", new HttpTaskCallBack() {
      @Override
      public void callBack(final HttpResult result) {
        // A code of -1 marks a transport failure and goes to the "网络异常" toast at the end.
        if (result.code != -1) {
          // These start as empty strings so a body that is not JSON still leaves code non-null.
          // For example, with an HTML error page the JSONException is caught, code stays "",
          // matches neither "200" nor "401", and the final toast shows an empty message.
          String status = "";
          String code = "";
          String message = "";
          try {
            JSONObject jsonObject = new JSONObject(result.result);
            code = jsonObject.getString("code");
            message = jsonObject.getString("message");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (code.equals("200")) {
            // The body is parsed a second time, now with fastjson into a typed BaseResult, and
            // only after the code string is "200".
            BaseResult<CaseList> results = JSON.parseObject(result.result, new TypeReference<BaseResult<CaseList>>() {
            });
            CaseList caseList = results.getData();
            // Each type picks a screen and the CaseList fields it forwards; these branches cover
            // all six types that onNotification sends here.
            if (type.equals("case_apply")) {
              //申请复核
              status = caseList.getStatus();
              Intent intent = new Intent(context, CaseAuditDetailActivity.class);
              intent.putExtra("id", case_id);
              intent.putExtra("status", status);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              context.startActivity(intent);
            } else if (type.equals("case_distribute_mediator") || type.equals("case_accept")) {
              //去案件详情页
              String tag = caseList.getTag_id();
              Intent intent = new Intent(context, CaseDetailActivity.class);
              intent.putExtra("id", case_id);
              intent.putExtra("tagId", tag);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              context.startActivity(intent);
            } else if (type.equals("case_call")) {
              //去案件进行中页面
              String tag = caseList.getTag_id();
              String view_url = caseList.getView_url();
              String sign_url = caseList.getSign_url();
              // Only the exact value "mediator" opens the mediator screen; any other tag opens the
              // applicant and third-party screen with the same three extras.
              if (tag.equals("mediator")) {
                //进入调解员调解页面
                Intent intent = new Intent(context, MediateGoingActivity.class);
                intent.putExtra("id", case_id);
                intent.putExtra("view_url", view_url);
                intent.putExtra("sign_url", sign_url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
              } else {
                //进入申请人与第三方调解页面
                Intent intent = new Intent(context, NoMediateGoingActivity.class);
                intent.putExtra("id", case_id);
                intent.putExtra("view_url", view_url);
                intent.putExtra("sign_url", sign_url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
              }
            }else if (type.equals("case_agreement")){
              //去案件协议详情页 待调解员签订
              String view_url = caseList.getView_url();
              String sign_url = caseList.getSign_url();
              String case_agreement_status = caseList.getCase_agreement_status();
              // case_agreement opens NoMediateProtocolActivity and case_start_sign opens
              // MediateProtocolActivity. Both pass the case under "caseId", not the "id" key the
              // other screens use.
              Intent intent=new Intent(context, NoMediateProtocolActivity.class);
              intent.putExtra("caseId",case_id);
              intent.putExtra("view_url",view_url);
              intent.putExtra("sign_url",sign_url);
              intent.putExtra("case_agreement_status",case_agreement_status);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
            }else if (type.equals("case_start_sign")){
              //去案件协议详情页 待申请人和第三人签署
              String view_url = caseList.getView_url();
              String sign_url = caseList.getSign_url();
              String case_agreement_status = caseList.getCase_agreement_status();
              Intent intent=new Intent(context, MediateProtocolActivity.class);
              intent.putExtra("caseId",case_id);
              intent.putExtra("case_agreement_status",case_agreement_status);
              intent.putExtra("view_url",view_url);
              intent.putExtra("sign_url",sign_url);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
            }
          } else if (code.equals("401")) {
            // A 401 in the body is handed to LoginFailure rather than shown as a toast.
            LoginFailure.loginFailure(context);
          } else {
            // Any other code shows the server's own message text.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

}
