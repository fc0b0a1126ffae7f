// Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary),
// which is not served: only what the app calls. The options VideoCastManager.initialize takes,
// made with the Builder chain.
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds cast options fixed when build() copies the Builder's fields; any option not set keeps
 * Java's default of false, 0 or null, and the action list is copied, so later calls on the same
 * Builder leave a built configuration unchanged.
 */
public class CastConfiguration {

    public final String applicationId;
    public final boolean autoReconnect;
    public final boolean captionManagement;
    public final boolean debug;
    public final boolean lockScreen;
    public final boolean notification;
    public final boolean wifiReconnection;
    public final boolean castControllerImmersive;
    public final boolean relaunchApp;
    public final Locale launchLocale;
    public final int nextPrevVisibilityPolicy;
    /** Notification actions as given: action id and whether it shows in the compact view. */
    public final List<int[]> notificationActions;
    public final int forwardStep;

    private CastConfiguration(Builder b) {
        applicationId = b.applicationId;
        autoReconnect = b.autoReconnect;
        captionManagement = b.captionManagement;
        debug = b.debug;
        lockScreen = b.lockScreen;
        notification = b.notification;
        wifiReconnection = b.wifiReconnection;
        castControllerImmersive = b.castControllerImmersive;
        relaunchApp = b.relaunchApp;
        launchLocale = b.launchLocale;
        nextPrevVisibilityPolicy = b.nextPrevVisibilityPolicy;
        notificationActions = new ArrayList<>(b.notificationActions);
        forwardStep = b.forwardStep;
    }

    public static class Builder {
        private final String applicationId;
        private boolean autoReconnect;
        private boolean captionManagement;
        private boolean debug;
        private boolean lockScreen;
        private boolean notification;
        private boolean wifiReconnection;
        private boolean castControllerImmersive;
        private boolean relaunchApp;
        private Locale launchLocale;
        private int nextPrevVisibilityPolicy;
        private final List<int[]> notificationActions = new ArrayList<>();
        private int forwardStep;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder enableAutoReconnect() {
            autoReconnect = true;
            return this;
        }

        public Builder enableCaptionManagement() {
            captionManagement = true;
            return this;
        }

        public Builder enableDebug() {
            debug = true;
            return this;
        }

        public Builder enableLockScreen() {
            lockScreen = true;
            return this;
        }

        public Builder enableNotification() {
            notification = true;
            return this;
        }

        public Builder enableWifiReconnection() {
            wifiReconnection = true;
            return this;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            castControllerImmersive = immersive;
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            relaunchApp = relaunchIfRunning;
            launchLocale = locale;
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            nextPrevVisibilityPolicy = policy;
            return this;
        }

        public Builder addNotificationAction(int actionType, boolean showInCompact) {
            notificationActions.add(new int[] {actionType, showInCompact ? 1 : 0});
            return this;
        }

        public Builder setForwardStep(int lengthInSeconds) {
            forwardStep = lengthInSeconds;
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
