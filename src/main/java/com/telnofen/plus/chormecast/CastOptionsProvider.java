/*
 * Provides the Cast options the framework reads when it creates the shared CastContext: the
 * receiver app ID from a string resource, WebviewActivity as the target of both the media
 * notification and the expanded controller, and session settings.
 */
package com.telnofen.plus.chormecast;

import android.content.Context;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.WebviewActivity;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions =
                new NotificationOptions.Builder() //알림 클릭시 이동할 액티비티
                        .setTargetActivityClassName(WebviewActivity.class.getName())
                        .build();

        CastMediaOptions mediaOptions =  //소형화플레이어 눌렀을때
                new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(WebviewActivity.class.getName())
                .build();

        // The receiver app stops when the session ends, dropped sessions are reconnected, and a
        // saved session is resumed.
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.CAST_APP_ID)) //애플리케이션 수신기 ID 입니다.
                .setStopReceiverApplicationWhenEndingSession(true)
                .setEnableReconnectionService(true)
                .setResumeSavedSession(true)

                .setCastMediaOptions(mediaOptions) //미디어옵션
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null registers no session providers beyond the Cast one.
        return null;
    }
}
