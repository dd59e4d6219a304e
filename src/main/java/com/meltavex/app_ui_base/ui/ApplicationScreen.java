/*
 * Enumerates the app's screens, each tied to a BaseScreen built from a route path, two integers
 * and three flags, which getInfo hands back. In every entry the first integer is 0 and the first
 * flag is true. The second integer is 0, 1 or 2, and the middle and last flags vary. Many routes
 * nest under shared prefixes such as /media, /member, /setting and /upload.
 */
package com.meltavex.app_ui_base.ui;

import com.meltavex.app_ui_base.util.BaseScreen;

import org.jetbrains.annotations.NotNull;

public enum ApplicationScreen {
    NAS_INIT_SPACE(new BaseScreen("/init_space", 0, 0, true, true, true)),
    NAS_MAIN(new BaseScreen("/main", 0, 0, true, true, true)),
    NAS_PAGE_WELCOME(new BaseScreen("/welcome", 0, 0, true, true, true)),
    EXTRA_SETTING(new BaseScreen("/setting/extra", 0, 0, true, true, true)),

    /**
     * The route matches NAS_PAGE_WELCOME, but animType and checkDeviceOffline differ.
     */
    PAGE_WELCOME(new BaseScreen("/welcome", 0, 2, true, true, false)),
    /**
     * PAGE_WELCOME above is the only entry whose second integer is 2, while this entry and six
     * later ones use 1.
     */
    SMS_CODE_SAFE_VERIFY(new BaseScreen("/code_safe_verify", 0, 1, true, true, false)),
    PAGE_BIND_DEVICE_LIST(new BaseScreen("/bind_device_list", 0, 0, true, true, false)),

    /**
     * The {deviceId} segment is a placeholder inside the route string, so this route differs from
     * NAS_MAIN's plain /main even though both begin the same way.
     */
    PAGE_MAIN(new BaseScreen("/main?deviceId={deviceId}", 0, 0, true, true, true)),

    PAGE_MEDIA_MAIN(new BaseScreen("/media/main", 0, 0, true, true, true)),
    PAGE_MEDIA_DETAIL(new BaseScreen("/media/main/detail", 0, 0, true, true, true)),
    PAGE_ALBUM_MEDIA_LOCATION(new BaseScreen("/media/album/location", 0, 0, true, true, true)),
    PAGE_ALBUM_MEDIA_MAIN(new BaseScreen("/media/album/main", 0, 0, true, true, true)),

    PAGE_MEMBER(new BaseScreen("/member", 0, 0, true, true, true)),
    PAGE_MEMBER_LIST(new BaseScreen("/member/list", 0, 0, true, true, true)),
    PAGE_MEMBER_DETAIL(new BaseScreen("/member/detail", 0, 0, true, true, true)),
    PAGE_MEMBER_PICK_REMOTE_FILE(new BaseScreen("/member/detail/pick_from_remote", 0, 0, true, true, true)),

    PAGE_SETTING_AUTO_BACKUP(new BaseScreen("/setting/auto_backup", 0, 1, true, true, true)),
    PAGE_SETTING_AUTO_BACKUP_TARGET(new BaseScreen("/setting/auto_backup/target", 0, 0, true, true, true)),
    PAGE_SETTING_SHARE_SPACE(new BaseScreen("/setting/share_space", 0, 1, true, true, true)),
    PAGE_SETTING(new BaseScreen("/setting", 0, 0, true, true, true)),
    PAGE_ACCOUNT_SETTING(new BaseScreen("/setting/account", 0, 0, true, true, true)),
    PAGE_ACCOUNT_SETTING_PHONE(new BaseScreen("/setting/account/phone", 0, 0, true, true, true)),

    PAGE_UPLOAD_TASK(new BaseScreen("/upload_task", 0, 0, true, true, true)),

    PAGE_SETTING_PICK_FOLDER(new BaseScreen("/pick_folder", 0, 1, true, true, true)),

    PAGE_PICK_MEDIA_LIST(new BaseScreen("/upload/pick_media/list", 0, 1, true, true, true)),
    PAGE_PICK_MEDIA_DETAIL(new BaseScreen("/upload/pick_media/detail", 0, 0, true, true, true)),
    PAGE_UPLOAD_PICK_FOLDER(new BaseScreen("/upload/pick_folder", 0, 0, true, true, true)),
    PAGE_UPLOAD_CUSTOM_FOLDER(new BaseScreen("/upload/custom_folder", 0, 0, true, true, true)),

    PAGE_ABOUT(new BaseScreen("/about", 0, 0, true, true, true)),

    /**
     * Only this entry and COMMON_PAGE_WEB clear the middle flag, and the last flag is false only
     * here and on PAGE_WELCOME, SMS_CODE_SAFE_VERIFY and PAGE_BIND_DEVICE_LIST.
     */
    PAGE_SPLASH(new BaseScreen("/splash", 0, 0, true, false, false)),
    COMMON_PAGE_WEB(new BaseScreen("/web/content", 0, 1, true, false, true)),
    SYSTEM_PERMISSION_SETTING(new BaseScreen("/setting/permission", 0, 0, true, true, true)),
    PAGE_FEED_BACK(new BaseScreen("/web/feed_back", 0, 1, true, true, true)),
    PAGE_OFFICIAL_GROUP(new BaseScreen("/wechat", 0, 0, true, true, true));

    @NotNull
    private final BaseScreen info;

    ApplicationScreen(BaseScreen info) {
        this.info = info;
    }

    /**
     * Entries are created once when the enum loads, so every call returns the same BaseScreen
     * object.
     */
    @NotNull
    public final BaseScreen getInfo() {
        return this.info;
    }
}
