package com.dorrilor.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrilor.R;
import com.dorrilor.activities.EventDetailActivity;
import com.dorrilor.activities.HomeActivity;
import com.dorrilor.activities.MemberDetailActivity;
import com.dorrilor.activities.TopicDetailActivity;
import com.dorrilor.activities.drawerActivities.ChatActivity;
import com.dorrilor.activities.drawerActivities.FriendsActivity;
import com.dorrilor.database.PrefData;
import com.dorrilor.models.EventsModel;
import com.dorrilor.models.FriendsModel;
import com.dorrilor.models.PublicChatModel;
import com.dorrilor.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives the backend's push messages. A message's data is one Notifications/<me>/<key> entry
 * as the backend writes it (Type, Title, Descriptions, Data as JSON text, sendByUserId, userName)
 * plus "nodeKey", the entry's key. Every message sends the local "NotificationsListener"
 * broadcast with the sender's "userId"; a system notification is posted only while the user's
 * switches allow its type, and a chat message not while a chat screen is open. Tapping it opens
 * the screen of its type with the "bundle" extras that screen reads, intent_notif_key included,
 * so the screen marks the entry read.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static NotificationManager notifManager;
    private static final String CHANNEL_ID = "dorrilor_notifications";
    private static final String INTENT_NOTIF_KEY = "intent_notif_key";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (!PrefData.getBooleanPrefs(this, PrefData.KEY_IS_LOGIN, false)) return;
        Map<String, String> data = remoteMessage.getData();
        String type = value(data, "Type");

        Intent listenerIntent = new Intent("NotificationsListener");
        listenerIntent.putExtra("userId", value(data, "sendByUserId"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(listenerIntent);

        if (!isAllowed(type)) return;
        try {
            Intent intent = getScreenIntent(type, value(data, "Data"), value(data, "nodeKey"));
            String text = type.equals("ChatNotification")
                    ? value(data, "Title") + " " + value(data, "Descriptions")
                    : value(data, "Descriptions");
            showNotification(value(data, "Title"), text, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The switches of NotificationDetailsActivity, as it saves them; chat also needs no chat screen open. */
    private boolean isAllowed(String type) {
        if (!PrefData.getBooleanPrefs(this, PrefData.KEY_NOTIFICATION_STATUS, false)) return false;
        switch (type) {
            case "PostAdded":
                return PrefData.getBooleanPrefs(this, PrefData.KEY_NOTIFICATION_STATUS_PublicChatPosts, false);
            case "PostComment":
            case "commentLike":
                return PrefData.getBooleanPrefs(this, PrefData.KEY_NOTIFICATION_STATUS_PublicChatComments, false);
            case "eventBook":
            case "eventCancel":
            case "eventCreate":
            case "eventEdit":
            case "eventDelete":
                return PrefData.getBooleanPrefs(this, PrefData.KEY_NOTIFICATION_STATUS_Events, false);
            case "ChatNotification":
                return PrefData.getBooleanPrefs(this, PrefData.KEY_NOTIFICATION_STATUS_PrivateChat, false)
                        && !PrefData.getBooleanPrefs(this, PrefData.KEY_IS_CHAT_NOTIFICATION_SCREEN_OPENED, false);
            default:
                return true;
        }
    }

    /** The screen a notification of this type opens, as NotificationsActivity opens it. */
    private Intent getScreenIntent(String type, String data, String nodeKey) throws JSONException {
        JSONObject object = new JSONObject(data.length() > 0 ? data : "{}");
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_NOTIF_KEY, nodeKey);
        Intent intent;
        switch (type) {
            case "FriendRequest":
                intent = new Intent(this, FriendsActivity.class);
                break;
            case "FriendRequestAccept":
                FriendsModel friend = new FriendsModel();
                friend.setId(object.optString("id"));
                friend.setImage(object.optString("image"));
                friend.setUsername("");
                friend.setEmail("");
                friend.setName("");
                friend.setDob("");
                friend.setGender("");
                friend.setMaritalStatus("");
                friend.setLookingFor("");
                friend.setCountry("");
                friend.setCity("");
                friend.setStatus("");
                friend.setDate("");
                intent = new Intent(this, MemberDetailActivity.class);
                intent.putExtra("extra_intent_value", friend);
                break;
            case "PostAdded":
            case "PostComment":
            case "commentLike":
                PublicChatModel topic = new PublicChatModel();
                topic.setPostid(object.optString("postid"));
                topic.setId(object.optString("id"));
                topic.setTitle(object.optString("title"));
                topic.setDescription(object.optString("description"));
                topic.setForum(object.optString("forum"));
                topic.setUserid(object.optString("userid"));
                topic.setDate(object.optString("date"));
                topic.setUsername(object.optString("username"));
                topic.setImage(object.optString("image"));
                topic.setCommentCount(object.optInt("count"));
                bundle.putSerializable("intent_model", topic);
                intent = new Intent(this, TopicDetailActivity.class);
                break;
            case "eventBook":
            case "eventCancel":
            case "eventCreate":
            case "eventEdit":
                bundle.putSerializable("intent_value", getEvent(object));
                bundle.putBoolean("key_visibility_booked", true);
                intent = new Intent(this, EventDetailActivity.class);
                break;
            case "ChatNotification":
                String id = object.optString("id");
                ArrayList<CharSequence> idsList = new ArrayList<>();
                idsList.add(id);
                bundle.putCharSequenceArrayList("intent_key_friend_id", idsList);
                bundle.putString("intent_key_room_id", PrefData.getSaveUserInfoPref(this).getUserId() + "_" + id);
                bundle.putString("intent_key_friend_name", object.optString("name"));
                bundle.putString("intent_key_image", object.optString("image"));
                intent = new Intent(this, ChatActivity.class);
                break;
            default:
                // eventDelete and unknown types have no screen of their own: Home marks them read
                intent = new Intent(this, HomeActivity.class);
                break;
        }
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private EventsModel getEvent(JSONObject object) {
        EventsModel model = new EventsModel();
        model.setId(object.optString("id"));
        model.setEventLocationName(object.optString("EventLocationName"));
        model.setAddress(object.optString("Address"));
        model.setCity(object.optString("City"));
        model.setState(object.optString("State"));
        model.setZipcode(object.optString("Zipcode"));
        model.setCountry(object.optString("Country"));
        model.setStartTime(object.optString("StartTime"));
        model.setEndTime(object.optString("EndTime"));
        model.setStartDate(object.optString("StartDate"));
        model.setEndDate(object.optString("EndDate"));
        model.setDressCode(object.optString("DressCode"));
        model.setEventDescription(object.optString("EventDescription"));
        model.setBookingName(object.optString("BookingName"));
        model.setBookingDescription(object.optString("BookingDescription"));
        model.setBookingPrice(object.optString("BookingPrice"));
        model.setTotalSpace(object.optString("TotalSpace"));
        model.setImage(object.optString("image"));
        model.setCreateDate(object.optString("CreateDate"));
        model.setUserId(object.optString("UserId"));
        model.setUsername(object.optString("username"));
        model.setUserimage(object.optString("userimage"));
        model.setLatitude(object.optString("Latitude"));
        model.setLongitude(object.optString("Longitude"));
        UserInfo userInfo = PrefData.getSaveUserInfoPref(this);
        model.setEventStatus(userInfo.getUserId().equalsIgnoreCase(model.getUserId().trim()) ? 1 : 0);
        return model;
    }

    private void showNotification(String title, String text, Intent intent) {
        notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif_chat_white)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notifManager.notify(id, builder.build());
    }

    private static String value(Map<String, String> data, String key) {
        String value = data.get(key);
        return value != null ? value : "";
    }
}
