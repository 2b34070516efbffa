/*
 * Registers the device's push token with the backend when a session exists, and turns incoming
 * push data into notifications that open MainActivity. onMessageReceived passes a message to
 * getInfo only when a customer id is stored. getInfo parses the JSON "notification" entry and maps
 * its extra url into the bundle keys TYPE, SHOW and EPISODE. It then posts a notification on the
 * "sonar_notify_channel" channel, whose PendingIntent carries the same bundle.
 */
package cl.mellabex.janus.player.sonarfm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.model.NotificationRemote;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Customer;
import cl.mellabex.janus.player.sonarfm.network.RestClient;
import cl.mellabex.janus.player.sonarfm.network.request.CreateDeviceRequest;
import cl.mellabex.janus.player.sonarfm.network.responses.CreateDeviceResponse;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagingService extends FirebaseMessagingService {

    private static final int NOTIFICATION_ID = 50002;

    private static final String TAG = MessagingService.class.getSimpleName();

    @Override
    public void onNewToken(@NonNull final String token) {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken: " + token);


        String uuid = SessionDataManager.getUserId();

        // The token is sent only when both a customer id and a user id are stored, so a token
        // issued before login is not registered here.
        if (SessionDataManager.getCustomerIdV2() != null && uuid != null) { // Existe sesion?

            List<Customer> customer = SessionDataManager.getCustomer();
            String username = customer.get(0).getEmail().split("@")[0];

            // The call is asynchronous, and neither the response nor a failure is acted on.
            RestClient
                    .getSNPApi()
                    .createDevice(new CreateDeviceRequest(token, uuid, username))
                    .enqueue(new Callback<CreateDeviceResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<CreateDeviceResponse> call, @NonNull Response<CreateDeviceResponse> response) {

                        }

                        @Override
                        public void onFailure(@NonNull Call<CreateDeviceResponse> call, @NonNull Throwable t) {

                        }
                    });
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Without a stored customer id, the message is only logged and no notification appears.
        if (SessionDataManager.getCustomerIdV2() != null) {
            getInfo(remoteMessage);
        }

        Log.d(TAG, "onMessageReceived: " + remoteMessage.toString());
    }

    /**
     * Expects a "notification" data entry holding JSON with an extra url. Without the entry nothing
     * is shown; without a url the notification only opens the app.
     */
    private void getInfo(RemoteMessage remoteMessage) {
        // This is an Android vibration pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, then
        // vibrate 1000 ms.
        long[] vibratorPattern = {0, 1000, 500, 1000};

        Map<String, String> messageData = remoteMessage.getData();

        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top, delivering the extras through
        // a new intent instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String dataNotification = messageData.get("notification");

        Gson gson = new Gson();
        NotificationRemote.Notification notification = gson.fromJson(dataNotification, NotificationRemote.Notification.class);

        if (notification == null) return;
        // A missing extra or url becomes "", which takes the non-http branch and yields an empty
        // TYPE.
        String data = notification.getExtra() == null || notification.getExtra().getUrl() == null ? "" : notification.getExtra().getUrl();

        // The check matches "http" anywhere in the string, so https urls also take the else
        // branch, with TYPE "http" and the whole url in SHOW.
        boolean isHttp = data.contains("http");
        Bundle bundlePlayer = new Bundle();
        if (!isHttp) {

            // For example, "podcast/12/34" gives TYPE "podcast", SHOW "12" and EPISODE "34", while
            // "podcast/12" gives only TYPE and SHOW.
            String[] splitData = data.split("/");

            bundlePlayer.putString("TYPE", splitData[0]);
            if (splitData.length > 1) {
                bundlePlayer.putString("SHOW", splitData[1]);
                // EPISODE is set only for exactly three parts, so four or more parts keep just
                // TYPE and SHOW.
                if (splitData.length == 3) bundlePlayer.putString("EPISODE", splitData[2]);
            }
        } else {
            bundlePlayer.putString("TYPE", "http");
            bundlePlayer.putString("SHOW", data);
        }

        intent.putExtras(bundlePlayer);


        // The current time truncated to int serves as the id, so each message gets its own
        // notification and its own PendingIntent instead of replacing the last one.
        int notificationId = (int) System.currentTimeMillis();
        // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent that has the same
        // request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // Configuramos el Canal -- SOLO PARA ANDROID O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O onward. Creating an existing channel id again
            // does not reset settings the user has changed, so running this for each message is
            // harmless.
            String channelId = "sonar_notify_channel";
            CharSequence name = "NOTIFICATION";
            String description = "SonarFM";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(vibratorPattern);
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifyChannel = notificationManager.getNotificationChannel("sonar_notify_channel");
            notifyChannel.canBypassDnd();
        }


        // This must match the id of the channel created above, or the notification has no channel
        // on Android O and later.
        String channelId = "sonar_notify_channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setExtras(bundlePlayer)
                .setSmallIcon(R.mipmap.ic_launcher_rounded);

        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(this);
        // The same notificationId used for the PendingIntent also identifies the posted
        // notification.
        notificationCompat.notify(notificationId, builder.build());
    }
}
