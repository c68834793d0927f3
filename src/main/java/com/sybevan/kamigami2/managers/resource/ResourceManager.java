/*
 * Declares the lookups the app uses for display strings, avatar drawables, robot name lists, asset
 * text and placeholder values; DefaultResourceManager answers them through an Android Context.
 */
package com.sybevan.kamigami2.managers.resource;

import android.support.annotation.DrawableRes;

/**
 * Used to manage resources for the application at runtime.
 */
public interface ResourceManager {
    String getPlaceholderName();

    String getUnsupportedName();

    String getUnknownName();

    String getFreezeGameName();

    String getSamplerGameName();

    String getTableRunGameName();

    String getBattleGameName();

    String getGameOverString();

    String getGameOverSuccessString();

    String[] getAvailableRobotAvatars();

    String getRobotAvatarDefaultName(String avatarId);

    String[] getAvailableRobotNames();

    String getDisabledString();

    @DrawableRes
    int getImageResourceId(String avatarId);

    /**
     * In DefaultResourceManager this reverses getImageResourceId and returns an empty string for
     * unknown drawables.
     */
    String getIconName(int drawableId);

    String loadFile(String path);

    String getUpdatedAppUrl();

    int getPlaceholderAvatar();

    String getPlaceholderUUID();

    int getUnsupportedAvatar();
}
