package com.pelritor.pluralisticmediation;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nim.uikit.impl.TeamChatActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.pelritor.pluralisticmediation.activity.IMHistoryActivity;
import com.pelritor.pluralisticmediation.activity.chat.TalkRoomActivity;
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity;
import com.pelritor.pluralisticmediation.activity.mine.AddRecordActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediateGoingActivity;
import com.pelritor.pluralisticmediation.activity.mine.MediatorDialogListActivity;
import com.pelritor.pluralisticmediation.activity.mine.NoMediateGoingActivity;
import com.pelritor.pluralisticmediation.adapter.HistoryAdapter;
import com.pelritor.pluralisticmediation.fragment.ConsultFragment;
import com.pelritor.pluralisticmediation.fragment.MediateFragment;
import com.pelritor.pluralisticmediation.im.MessageHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Before
    public void backend() {
        TestBackend.start();
    }

    /** I1: the notice tab's consult rooms (unread count, read on open) and its mediation notices. */
    @Test
    public void noticeTabListsConsultRoomsAndNotices() {
        mediatingCase();
        TestBackend.login("13800000003");
        TestBackend.call("/api/im/save_msg_log", "{\"room_id\":\"c1u1\",\"body\":\"您好，请问有什么可以帮您？\"}");
        TestBackend.login("13800000001");
        ActivityController<MianFrameActivity> main = Robolectric.buildActivity(MianFrameActivity.class).setup();
        ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("notice_id");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment notice = main.get().getSupportFragmentManager().findFragmentByTag("notice_id");
        TestBackend.waitFor(() -> page(notice, ConsultFragment.class) != null && rows(page(notice, ConsultFragment.class)) == 3);
        PullToRefreshListView consult = page(notice, ConsultFragment.class).getView().findViewById(R.id.policyListView);
        View room = row(consult, 0);
        assertEquals("1", text(room, R.id.assignNumTextView));
        assertEquals("您好，请问有什么可以帮您？", text(room, R.id.msgTextView));

        // Pulling up past the last room loads nothing more; opening a room reads it and opens its chat.
        pullUp(consult);
        consult.getRefreshableView().performItemClick(room, 1, 0);
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TeamChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c1u1", chat.getStringExtra("room_id"));
        TeamChatActivity consultChat = Robolectric.buildActivity(TeamChatActivity.class, chat).setup().get();
        send(consultChat, "我想咨询邻里纠纷", 2);
        assertTrue(messages(consultChat).getItemAtPosition(1).toString().startsWith("张明  ")); // a consult room gives no tag

        // Back on the list, the first page is shown again with the new last message and no unread mark.
        main.pause().resume();
        TestBackend.waitFor(() -> "我想咨询邻里纠纷".equals(text(row(consult, 0), R.id.msgTextView)));
        assertEquals(3, rows(page(notice, ConsultFragment.class)));
        assertEquals(View.GONE, row(consult, 0).findViewById(R.id.assignNumLayout).getVisibility());

        // The "调解" tab lists the case notices; opening an unread one marks it read.
        PullToRefreshListView notices = page(notice, MediateFragment.class).getView().findViewById(R.id.mediateListView);
        TestBackend.waitFor(() -> notices.getRefreshableView().getCount() > 1);
        View first = row(notices, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.readInfoTextView).getVisibility());
        String title = text(first, R.id.consultNameTextView);
        notices.getRefreshableView().performItemClick(first, 1, 0);
        TestBackend.waitFor(() -> row(notices, 0).findViewById(R.id.readInfoTextView).getVisibility() == View.INVISIBLE);
        JSONObject stored = JSON.parseObject(TestBackend.call("/api/notice/list", "{}")).getJSONArray("data").getJSONObject(0);
        assertEquals(title, stored.getString("title"));
        assertEquals(1, stored.getIntValue("is_read"));

        // A pull-up the server refuses ends its indicator and gives its page back.
        TestBackend.answer("/api/consult/list", "{\"code\":\"500\",\"message\":\"服务器错误\"}");
        pullUp(consult);
        assertFalse(HomeNewsTest.rowText(consult).contains("正在载入"));
        assertEquals(1, HomeNewsTest.pageOf(page(notice, ConsultFragment.class)));
    }

    /** I1: with no network the consult list says so, and a pull-up ends and keeps its page. */
    @Test
    public void consultListWithoutNetwork() {
        TestBackend.login("13800000001");
        TestBackend.answer("/api/consult/list", null);
        MianFrameActivity main = Robolectric.buildActivity(MianFrameActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("notice_id");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment notice = main.getSupportFragmentManager().findFragmentByTag("notice_id");
        TestBackend.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        PullToRefreshListView consult = page(notice, ConsultFragment.class).getView().findViewById(R.id.policyListView);
        pullUp(consult);
        assertFalse(HomeNewsTest.rowText(consult).contains("正在载入"));
        assertEquals(1, HomeNewsTest.pageOf(page(notice, ConsultFragment.class)));
    }

    /** I2: mediator and party talk in the case's group room (an empty message is not sent), then read its history. */
    @Test
    public void twoUsersTalkInTheCaseGroupAndFindItInHistory() {
        String caseId = mediatingCase();
        MediateGoingActivity going = Robolectric.buildActivity(MediateGoingActivity.class, caseIntent(MediateGoingActivity.class, caseId)).setup().get();
        TestBackend.waitFor(() -> "调解中".equals(((TextView) going.findViewById(R.id.mediateProgressTextView)).getText().toString()));
        going.findViewById(R.id.groupLayout).performClick();
        Intent groupChat = shadowOf(going).getNextStartedActivity();
        assertEquals("g" + caseId, groupChat.getStringExtra("room_id"));
        TeamChatActivity mediatorChat = Robolectric.buildActivity(TeamChatActivity.class, groupChat).setup().get();
        send(mediatorChat, "   ", 0);
        send(mediatorChat, "请双方陈述意见", 1);

        TestBackend.login("13800000001");
        NoMediateGoingActivity party = Robolectric.buildActivity(NoMediateGoingActivity.class, caseIntent(NoMediateGoingActivity.class, caseId)).setup().get();
        TestBackend.waitFor(() -> "调解中".equals(((TextView) party.findViewById(R.id.mediateProgressTextView)).getText().toString()));
        party.findViewById(R.id.groupLayout).performClick();
        TeamChatActivity partyChat = Robolectric.buildActivity(TeamChatActivity.class, shadowOf(party).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(() -> messages(partyChat).getCount() == 1);
        assertTrue(messages(partyChat).getItemAtPosition(0).toString().contains("王丽(调解员)"));
        assertTrue(messages(partyChat).getItemAtPosition(0).toString().endsWith("请双方陈述意见"));
        send(partyChat, "我同意调解", 2);
        TestBackend.waitFor(() -> messages(mediatorChat).getCount() == 2); // the open chat shows the reply

        MessageHistoryActivity.start(partyChat, "g" + caseId, SessionTypeEnum.Team);
        MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class, shadowOf(partyChat).getNextStartedActivity()).setup().get();
        HistoryAdapter list = (HistoryAdapter) ((RecyclerView) history.findViewById(R.id.historyRecyclerView)).getAdapter();
        TestBackend.waitFor(() -> list.getItem(1) != null);
        assertEquals("我同意调解", list.getItem(0).getBody()); // newest first
        assertEquals("请双方陈述意见", list.getItem(1).getBody());
        assertNull(list.getItem(2));
    }

    /** I2: once the case is closed, its group chat opens muted. */
    @Test
    public void closedCaseGroupChatIsMuted() {
        String caseId = mediatingCase();
        TestBackend.ok("/api/case/close", "{\"id\":\"" + caseId + "\",\"remark\":\"双方和解\"}");
        TestBackend.login("13800000001");
        NoMediateGoingActivity party = Robolectric.buildActivity(NoMediateGoingActivity.class, caseIntent(NoMediateGoingActivity.class, caseId)).setup().get();
        TestBackend.waitFor(() -> "已关闭".equals(((TextView) party.findViewById(R.id.mediateProgressTextView)).getText().toString()));
        party.findViewById(R.id.groupLayout).performClick();
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, shadowOf(party).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup inputBar = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertFalse(inputBar.getChildAt(0).isEnabled());
        assertFalse(inputBar.getChildAt(1).isEnabled());
    }

    /** I3: a party writes to the mediator privately; the mediator's list shows the room unread, opening it reads it. */
    @Test
    public void mediatorSeesPrivateRoomsWithUnreadCounts() {
        String caseId = mediatingCase();
        TestBackend.login("13800000001");
        NoMediateGoingActivity party = Robolectric.buildActivity(NoMediateGoingActivity.class, caseIntent(NoMediateGoingActivity.class, caseId)).setup().get();
        TestBackend.waitFor(() -> "调解中".equals(((TextView) party.findViewById(R.id.mediateProgressTextView)).getText().toString()));
        Intent[] privateChat = new Intent[1];
        TestBackend.waitFor(() -> {
            party.findViewById(R.id.mediatorDialogLayout).performClick();
            privateChat[0] = shadowOf(party).getNextStartedActivity();
            return privateChat[0].getStringExtra("room_id") != null;
        });
        assertEquals("p" + caseId + "_1", privateChat[0].getStringExtra("room_id"));
        send(Robolectric.buildActivity(TeamChatActivity.class, privateChat[0]).setup().get(), "想私下沟通一下", 1);

        TestBackend.login("13800000003");
        MediateGoingActivity going = Robolectric.buildActivity(MediateGoingActivity.class, caseIntent(MediateGoingActivity.class, caseId)).setup().get();
        TestBackend.waitFor(() -> "调解中".equals(((TextView) going.findViewById(R.id.mediateProgressTextView)).getText().toString()));
        going.findViewById(R.id.mediatorDialogLayout).performClick();
        MediatorDialogListActivity rooms = Robolectric.buildActivity(MediatorDialogListActivity.class, shadowOf(going).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = rooms.findViewById(R.id.policyListView);
        TestBackend.waitFor(() -> list.getRefreshableView().getCount() == 3);
        View zhang = row(list, 0);
        assertEquals("张明", text(zhang, R.id.consultNameTextView));
        assertEquals("1", text(zhang, R.id.assignNumTextView));
        assertEquals("想私下沟通一下", text(zhang, R.id.msgTextView));
        list.getRefreshableView().performItemClick(zhang, 1, 0);
        Intent chat = shadowOf(rooms).getNextStartedActivity();
        assertEquals("p" + caseId + "_1", chat.getStringExtra("room_id"));
        TeamChatActivity mediatorChat = Robolectric.buildActivity(TeamChatActivity.class, chat).setup().get();
        TestBackend.waitFor(() -> messages(mediatorChat).getCount() == 1);
        TestBackend.waitFor(() -> JSON.parseObject(TestBackend.call("/api/im/private_chat/member_list", "{\"room_id\":\"g" + caseId + "\"}"))
                .getJSONArray("data").getJSONObject(0).getString("unread_msg_num").equals("0"));
    }

    /** I4: searching the case history by time; a missing start time is refused, a second search shows only its own rows. */
    @Test
    public void historySearchByTime() {
        String caseId = mediatingCase();
        TestBackend.call("/api/im/save_msg_log", "{\"room_id\":\"g" + caseId + "\",\"body\":\"今天下午三点调解\"}");
        TestBackend.call("/api/im/save_msg_log", "{\"room_id\":\"g" + caseId + "\",\"body\":\"地点在调解室\"}");
        MediateGoingActivity going = Robolectric.buildActivity(MediateGoingActivity.class, caseIntent(MediateGoingActivity.class, caseId)).setup().get();
        TestBackend.waitFor(() -> "调解中".equals(((TextView) going.findViewById(R.id.mediateProgressTextView)).getText().toString()));
        going.findViewById(R.id.historyLayout).performClick();
        IMHistoryActivity history = Robolectric.buildActivity(IMHistoryActivity.class, shadowOf(going).getNextStartedActivity()).setup().get();
        HistoryAdapter list = (HistoryAdapter) ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter();

        history.findViewById(R.id.seach).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        Calendar today = Calendar.getInstance();
        pick(history, R.id.startTime, today, 0, 0);
        pick(history, R.id.endTime, today, 23, 59);
        history.findViewById(R.id.seach).performClick();
        TestBackend.waitFor(() -> list.getItem(0) != null);
        assertEquals("地点在调解室", list.getItem(0).getBody()); // newest first
        history.findViewById(R.id.addRecord).performClick();
        AddRecordActivity record = Robolectric.buildActivity(AddRecordActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        String text = ((EditText) record.findViewById(R.id.recordEditText)).getText().toString();
        int first = text.indexOf("王丽:今天下午三点调解");
        assertTrue(text, first >= 0 && first < text.indexOf("王丽:地点在调解室")); // the record reads in the order said

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pick(history, R.id.startTime, yesterday, 0, 0);
        pick(history, R.id.endTime, yesterday, 23, 59);
        history.findViewById(R.id.seach).performClick();
        TestBackend.waitFor(() -> list.getItem(0) == null);

        TestBackend.answer("/api/im/text_msg_list", null); // the network drops
        history.findViewById(R.id.seach).performClick();
        TestBackend.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** I5: the case's video room is joined, mic, camera and speaker toggle, hang-up leaves; room 0 is refused. */
    @Test
    public void videoRoomJoinToggleAndHangUp() {
        String caseId = mediatingCase();
        String videoRoom = JSON.parseObject(TestBackend.call("/api/case/detail", "{\"id\":\"" + caseId + "\"}")).getJSONObject("data").getString("video_room_id");
        TestBackend.call("/api/user/logout", "{}"); // an ended session gets no signature: the login fails
        Robolectric.buildActivity(TalkRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), TalkRoomActivity.class).putExtra("video_room_id", videoRoom)).setup();
        TestBackend.waitFor(() -> "音视频登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.login("13800000003");
        ActivityController<TalkRoomActivity> controller = Robolectric.buildActivity(TalkRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalkRoomActivity.class).putExtra("video_room_id", videoRoom)).setup();
        TalkRoomActivity room = controller.get();
        View video = room.findViewById(R.id.av_root_view);
        TestBackend.waitFor(() -> video.getBackground() instanceof ColorDrawable && ((ColorDrawable) video.getBackground()).getColor() == Color.rgb(0x37, 0x47, 0x4F));

        room.findViewById(R.id.mic).performClick();
        assertEquals("打开麦克风", ((TextView) room.findViewById(R.id.tvMic)).getText().toString());
        room.findViewById(R.id.camera).performClick();
        assertEquals("打开摄像头", ((TextView) room.findViewById(R.id.tvCamera)).getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) video.getBackground()).getColor());
        AudioManager audio = (AudioManager) room.getSystemService(android.content.Context.AUDIO_SERVICE);
        boolean speaker = audio.isSpeakerphoneOn();
        room.findViewById(R.id.free).performClick();
        assertEquals(!speaker, audio.isSpeakerphoneOn());
        room.findViewById(R.id.hangup).performClick();
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();

        TalkRoomActivity wrong = Robolectric.buildActivity(TalkRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TalkRoomActivity.class).putExtra("video_room_id", "0")).setup().get();
        TestBackend.waitFor(() -> "请输入合法的房间ID（1~10000000）".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
    }

    /** I6: pushes of two types open their screens from the receiver (in a new task); an unknown case gives its message. */
    @Test
    public void pushesOpenTheScreensTheirTypesName() {
        String caseId = mediatingCase();
        Application app = RuntimeEnvironment.getApplication();
        push("{\"type_id\":\"case_call\",\"case_id\":\"" + caseId + "\"}");
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent going = shadowOf(app).getNextStartedActivity();
        assertEquals(MediateGoingActivity.class.getName(), going.getComponent().getClassName());
        assertEquals(caseId, going.getStringExtra("id"));
        assertTrue((going.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Robolectric.buildActivity(MediateGoingActivity.class, going).setup();

        push("{\"type_id\":\"case_agreement_disagree\",\"case_id\":\"" + caseId + "\",\"room_id\":\"g" + caseId + "\"}");
        Intent rooms = shadowOf(app).getNextStartedActivity();
        assertEquals(MediatorDialogListActivity.class.getName(), rooms.getComponent().getClassName());
        assertTrue((rooms.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MediatorDialogListActivity list = Robolectric.buildActivity(MediatorDialogListActivity.class, rooms).setup().get();
        PullToRefreshListView pushed = list.findViewById(R.id.policyListView);
        TestBackend.waitFor(() -> pushed.getRefreshableView().getCount() == 3);
        pushed.getRefreshableView().performItemClick(row(pushed, 0), 1, 0); // the push carries no case state
        assertEquals(TeamChatActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        push("{\"type_id\":\"case_call\",\"case_id\":\"99999\"}");
        TestBackend.waitFor(() -> "案件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowToast.reset();
        push("{\"type_id\":\"case_call\"}"); // no case: the detail request goes without an id
        TestBackend.waitFor(() -> "案件不存在".equals(ShadowToast.getTextOfLatestToast()));
        push("{\"case_id\":\"" + caseId + "\"}"); // a console push has no type
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** A case in mediation as the roles make it: party 张明 applies against 李华, the site admin passes it to
     * organisation 1, its leader gives it to mediator 王丽, who accepts it. Leaves 王丽 logged in. */
    private static String mediatingCase() {
        String id = TestBackend.file("{\"type_id\":\"1\",\"category_id\":\"1\",\"dispute_id\":\"2\",\"content\":\"邻里噪音纠纷\",\"summary\":\"楼上装修噪音\","
                + "\"defendant\":[{\"type_id\":\"1\",\"name\":\"李华\",\"mobile\":\"13800000002\"}]}");
        TestBackend.takeOn(id);
        return id;
    }

    private static Intent caseIntent(Class<?> screen, String caseId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", caseId).putExtra("view_url", "").putExtra("sign_url", "");
    }

    private static void push(String extraMap) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alibaba.sdk.android.push.NOTIFICATION")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("title", "调解通知").putExtra("summary", "您有新的调解消息").putExtra("extraMap", extraMap));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types a message in the chat and taps 发送, then waits until the room holds `expected` messages. */
    private static void send(TeamChatActivity chat, String body, int expected) {
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup inputBar = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        ((EditText) inputBar.getChildAt(0)).setText(body);
        Button sendButton = (Button) inputBar.getChildAt(1);
        assertEquals("发送", sendButton.getText().toString());
        sendButton.performClick();
        TestBackend.waitFor(() -> messages(chat).getCount() == expected);
    }

    private static ListView messages(TeamChatActivity chat) {
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }

    /** Picks a date, then a time, in the screen's own pickers. */
    private static void pick(IMHistoryActivity history, int field, Calendar day, int hour, int minute) {
        history.findViewById(field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T page(Fragment notice, Class<T> type) {
        for (Fragment f : notice.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static int rows(Fragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.policyListView)).getRefreshableView().getCount() - 1;
    }

    /** Row i of a pull-to-refresh list (its header is position 0), built by the list's adapter. */
    private static View row(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger scrolls to the list's end, drags it up past its end and lets go. */
    private static void pullUp(PullToRefreshListView list) {
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100, 0));
        long end = System.currentTimeMillis() + 700;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void recycledConsultRowShowsOnlyItsOwnRoom() {
        com.pelritor.pluralisticmediation.adapter.ConsultAdapter adapter = new com.pelritor.pluralisticmediation.adapter.ConsultAdapter(
                Robolectric.buildActivity(android.app.Activity.class).setup().get(), new com.google.gson.Gson().fromJson("{'code':200,'data':["
                + "{'room_id':'c1u1','room_name':'东城区人民调解委员会','logo_url':'/img/organ1.png','unread_msg_num':'3','last_msg':{'id':'7','send_time':'2024-05-06 09:00:00','body':'您好'}},"
                + "{'room_id':'c2u1','room_name':'','logo_url':'','unread_msg_num':'','last_msg':null},"
                + "{'room_id':'c3u1','room_name':'西城区人民调解委员会','logo_url':'/img/organ3.png','unread_msg_num':'0','last_msg':{'id':'8','send_time':'','body':''}}]}",
                com.pelritor.pluralisticmediation.model.CosultList.class).getData());
        assertEquals(R.mipmap.pic_default, HomeNewsTest.image(HomeNewsTest.recycled(adapter, 1)));
        HomeNewsTest.recycled(adapter, 2);
    }
}
