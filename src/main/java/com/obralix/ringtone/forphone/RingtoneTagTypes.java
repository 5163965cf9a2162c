/*
 * Defines a fixed table of save targets for a ringtone, one enum constant per target, with getters
 * that hand out each constant's values. The error and success message resources are not stored
 * here: they are read from the constant's SaveResult on every call.
 */
package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.action.SaveResult;

/**
 * Holds the save targets of the detail screen.
 */
public class RingtoneTagTypes {

    /**
     * Each save target bundles a preference key, a flag, a folder name, a result message pair, an
     * action name, a save key and a progress message.
     */
    public enum SaveAction {
        /**
         * RINGTONE and CONTACT_RINGTONE share their key, flag, folder and result, and differ only in
         * action name and save key.
         */
        RINGTONE("is_ringtone", 1, "Ringtones", SaveResult.RINGTONE, "SetPhoneRing", "keysavephone", R.string.set_ring_online),
        CONTACT_RINGTONE("is_ringtone", 1, "Ringtones", SaveResult.RINGTONE, "SetContactRing", "keysavecontact", R.string.set_ring_online),
        NOTIFICATION("is_notification", 2, "notifications", SaveResult.NOTIFICATION, "SetSMSRing", "key_save_notifi", R.string.set_notification_online),
        ALARM("is_alarm", 4, "alarms", SaveResult.ALARM, "SetAlarmRing", "key_save_alarm", R.string.set_alarm_online),
        /**
         * DOWNLOAD and FAVORITE both use flag 10000 and the is_ringtone key, so only flags 1, 2 and 4
         * identify a single target.
         */
        DOWNLOAD("is_ringtone", 10000, "Download", SaveResult.DOWNLOAD, "DownloadRing", "download", R.string.downloading),
        FAVORITE("is_ringtone", 10000, "Favorite", SaveResult.FAVORITE, "favorite", "favorite", R.string.favorite_success);

        private String actionName;
        /**
         * The 0 initializer is always overwritten, because the constructor sets flag for every
         * constant.
         */
        private int flag = 0;
        private String folderName;
        private int messageRes;
        private String prefKey;
        private SaveResult result;
        private String saveKey;

        /**
         * Arguments come in the order used by the constants above, which differs from the order of
         * the assignments below.
         */
        private SaveAction(String prefKey, int flag, String folderName, SaveResult result, String actionName, String saveKey, int messageRes) {
            this.prefKey = prefKey;
            this.flag = flag;
            this.result = result;
            this.folderName = folderName;
            this.actionName = actionName;
            this.saveKey = saveKey;
            this.messageRes = messageRes;
        }

        public String getFolderName() {
            return this.folderName;
        }

        public int getFlag() {
            return this.flag;
        }

        /**
         * Delegates to SaveResult, so RINGTONE and CONTACT_RINGTONE always report the same error
         * message.
         */
        public int getErrorRes() {
            return this.result.getErrorRes();
        }

        public int getSuccessRes() {
            return this.result.getSuccessRes();
        }

        public String getPrefKey() {
            return this.prefKey;
        }

        /**
         * Unlike the success and error pair, this value comes from the constant itself, so
         * FAVORITE returns favorite_success here.
         */
        public int getMessageRes() {
            return this.messageRes;
        }

        public String getActionName() {
            return this.actionName;
        }
    }
}
