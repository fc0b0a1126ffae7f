/*
 * Checks at runtime whether the activity holds the phone-state permission, or the storage
 * permissions that apply to the running Android version. When one is missing, it shows a toast and
 * asks the system for it. The request is asynchronous, so each method returns at once. The user's
 * answer reaches the activity's onRequestPermissionsResult under request code 200 for phone state
 * or 100 for storage. Nothing happens when everything is already granted.
 */
package com.telnofen.plus.hlper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CheckPermission {

    //읽기 전화 상태 권한
    public static void checkReadPhoneStatePermission(Activity activity) {
        int phoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        // This first toast appears on every call that finds the permission missing. The second
        // toast appears only when the system says a rationale should be shown, which happens after
        // an earlier denial that did not block further prompts.
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity,"권한 없음",Toast.LENGTH_SHORT).show();
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(activity,"다운로드 및 다운로드 박스를 이용할 수 없습니다",Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 200);
        }
    }

    //다운로드 박스 접근 권한
    public static void checkDownloadBoxPermission(Activity activity) {
        // From Android 13 (TIRAMISU), storage access is split into separate image, video and audio
        // permissions. Newer devices are checked for those three, and older ones for the read and
        // write external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int storagePermissionImages = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
            int storagePermissionVideo = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO);
            int storagePermissionAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO);
            //버전별 권한 요청(안드로이드 13 이상)
            if (storagePermissionImages != PackageManager.PERMISSION_GRANTED || storagePermissionVideo != PackageManager.PERMISSION_GRANTED || storagePermissionAudio != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_AUDIO)) {
                    Toast.makeText(activity, "다운로드 및 다운로드 박스를 이용할 수 없습니다", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}, 100);
            }
        } else {
            int storagePermissionRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int storagePermissionWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //버전별 권한 요청(안드로이드 12 이하)
            if (storagePermissionRead != PackageManager.PERMISSION_GRANTED || storagePermissionWrite != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(activity, "다운로드 및 다운로드 박스를 이용할 수 없습니다", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }
}
