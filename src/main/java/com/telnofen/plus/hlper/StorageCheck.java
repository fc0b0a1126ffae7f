package com.telnofen.plus.hlper;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.telnofen.plus.base.BaseApplication;

import java.io.File;

/**
 * Sizes the file system that holds the download path. getTotal and getFree return 0 when no path
 * can be read; getSDTotal and getSDFree return -1.
 */
@SuppressWarnings("ALL")
public class StorageCheck {


    private static StorageCheck instance;
    /**
     * This is read once, when the class loads. If StatFs rejects it, getTotal or getFree replaces
     * it with the public Downloads directory, and every later call keeps using that path.
     */
    private static String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;

    public static StorageCheck gi() {
        if (instance == null) {
            instance = new StorageCheck();
        }

        return instance;
    }

    /**
     * 다운로드 경로가 있는 파일 시스템의 전체 공간 크기를 반환합니다.
     * 경로를 사용할 수 없으면 공용 다운로드 디렉터리로 바꿔 다시 시도합니다.
     *
     * @return 전체 공간 크기 (바이트), 확인할 수 없으면 0
     */
    public long getTotal() {
        StatFs stat_fs;
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, which triggers the
            // single fallback below.
            stat_fs = new StatFs(DOWNLOAD_PATH);
        } catch (IllegalArgumentException ex) {
            try {
                DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
                stat_fs = new StatFs(DOWNLOAD_PATH);
            } catch (IllegalArgumentException ex1) {
                return 0;
            }
        }

        // The Long getters need API 18. Below that, each int result is cast to long before
        // multiplying so the product cannot overflow. For example, 4096 * 1,000,000 blocks =
        // 4,096,000,000, which is above the int maximum of 2,147,483,647.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stat_fs.getBlockSizeLong() * stat_fs.getBlockCountLong();
        } else {
            return (long) stat_fs.getBlockSize() * (long) stat_fs.getBlockCount();
        }
    }

    /**
     * 다운로드 경로가 있는 파일 시스템의 여유 공간 크기를 반환합니다.
     *
     * @return 여유 공간 크기 (바이트), 확인할 수 없으면 0
     */
    public long getFree() {
        StatFs stat_fs;
        try {
            stat_fs = new StatFs(DOWNLOAD_PATH);
        } catch (IllegalArgumentException ex) {
            try {
                DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
                stat_fs = new StatFs(DOWNLOAD_PATH);
            } catch (IllegalArgumentException ex1) {
                return 0;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Counts only the blocks available to applications, so this can be smaller than the
            // raw free space.
            return stat_fs.getBlockSizeLong() * stat_fs.getAvailableBlocksLong();
        } else {

            return (long) stat_fs.getBlockSize() * (long) stat_fs.getAvailableBlocks();
        }
    }

    /**
     * Returns -1, not 0, when external storage is not mounted writable, so callers can tell this
     * case apart from a StatFs failure.
     */
    public long getSDTotal() {

        if (isStorage(true)) {
            File sdcard = Environment.getExternalStorageDirectory();
            StatFs stat_fs = new StatFs(sdcard.getPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return stat_fs.getBlockSizeLong() * stat_fs.getBlockCountLong();
            } else {
                return (long) stat_fs.getBlockSize() * (long) stat_fs.getBlockCount();
            }

        } else {
            return -1;
        }
    }

    public long getSDFree() {

        if (isStorage(true)) {
            File sdcard = Environment.getExternalStorageDirectory();
            StatFs stat_fs = new StatFs(sdcard.getPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return stat_fs.getBlockSizeLong() * stat_fs.getAvailableBlocksLong();
            } else {
                return (long) stat_fs.getBlockSize() * (long) stat_fs.getAvailableBlocks();
            }

        } else {
            return -1;
        }
    }

    /**
     * 외부 저장소의 마운트 상태를 확인합니다.
     *
     * @param requireWriteAccess 쓰기 가능을 확인하려면 true입니다.
     * @return 매체가 mounted 인 경우 true, 쓰기가 필요하지 않으면 읽기 전용 mounted 인 경우에도 true
     */
    private boolean isStorage(boolean requireWriteAccess) {

        // 상태 확인
        String state = Environment.getExternalStorageState();

        // Read-only media counts only when write access is not required.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }

        return false;
    }
}
