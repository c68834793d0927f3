/*
 * Android-backed ResourceManager. The constructor reads three parallel resource arrays of avatar
 * ids, drawables and names once into lookup maps, and the avatar getters answer from those maps.
 * Display strings, name lists and assets are read through the Context on each call.
 * getImageResourceId and getIconName translate between avatar id and drawable id in both
 * directions.
 */
package com.sybevan.kamigami2.managers.resource;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.app.KamigamiApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import static com.sybevan.kamigami2.models.better.RobotAttributesKt.ROBOT_UUID_PLACEHOLDER;

/**
 * The default resource manager implementation.
 */
public class DefaultResourceManager implements ResourceManager {

    private Context context;

    /**
     * Maps each avatar id to its drawable id.
     */
    private Map<String, Integer> characterIdToResource;
    /**
     * Reverse of characterIdToResource; if two ids share one drawable, the later id wins.
     */
    private Map<Integer, String> characterResourceToId;
    private Map<String, String> characterIdToName;

    public DefaultResourceManager(Context context) {
        this.context = context;

        // Reads the resources, ids and names as arrays
        TypedArray characterResources = context.getResources().obtainTypedArray(R.array.CHARACTER_AVATAR_RESOURCES);
        String[] characterIds = context.getResources().getStringArray(R.array.CHARACTER_AVATAR_IDS);
        String[] characterNames = context.getResources().getStringArray(R.array.CHARACTER_AVATAR_NAMES);

        characterIdToResource = new HashMap<String, Integer>();
        characterResourceToId = new HashMap<Integer, String>();
        characterIdToName = new HashMap<String, String>();

        // The arrays are matched by position, so the i-th id pairs with the i-th drawable and
        // name. The loop runs over the id array, so the other two must be at least as long. A slot
        // that is not a resource gives -1.
        for (int i = 0; i < characterIds.length; i++) {
            // Set links to the resource
            characterIdToResource.put(characterIds[i], characterResources.getResourceId(i, -1));
            characterIdToName.put(characterIds[i], characterNames[i]);
            characterResourceToId.put(characterResources.getResourceId(i, -1), characterIds[i]);
        }

        // A TypedArray must be recycled after use; its ids are already copied into the maps.
        characterResources.recycle();
    }

    @Override
    public String getPlaceholderName() {
        return context.getString(R.string.new_robot);
    }

    @Override
    public String getUnsupportedName() {
        return context.getString(R.string.unsupported_robot);
    }

    @Override
    public String getUnknownName() {
        return context.getString(R.string.unknown);
    }

    @Override
    public String getFreezeGameName() {
        return context.getString(R.string.freeze_tag);
    }

    @Override
    public String getSamplerGameName() {
        return context.getString(R.string.dance_party);
    }

    @Override
    public String getTableRunGameName() {
        return context.getString(R.string.table_run);
    }

    @Override
    public String getBattleGameName() {
        return context.getString(R.string.battle_game_title);
    }

    @Override
    public String getGameOverString() {
        return context.getString(R.string.game_over);
    }

    @Override
    public String getGameOverSuccessString() {
        return context.getString(R.string.game_over_success);
    }

    @Override
    public String[] getAvailableRobotAvatars() {
        return context.getResources().getStringArray(R.array.CHARACTER_AVATAR_SELECTABLE);
    }

    @Override
    public String getRobotAvatarDefaultName(String avatarId) {
        return characterIdToName.get(avatarId);
    }

    @Override
    public String[] getAvailableRobotNames() {
        return context.getResources().getStringArray(R.array.robot_names);
    }

    @Override
    public String getDisabledString() {
        return context.getString(R.string.disabled);
    }

    @Override
    @DrawableRes
    public int getImageResourceId(String avatarId) {
        // A null or empty id yields the new-robot selector, and an id missing from the table
        // yields the unknown-avatar selector.
        if (avatarId == null || TextUtils.isEmpty(avatarId)) {
            return R.drawable.newrobot_avatar_selector;
        }

        Integer resourceId = characterIdToResource.get(avatarId);

        if (resourceId != null) {
            return resourceId;
        } else {
            return R.drawable.unknown_avatar_selector;
        }
    }

    @Override
    public String getIconName(int drawableId) {
        // An unknown drawable id yields an empty string rather than null.
        String iconName = characterResourceToId.get(drawableId);

        if (iconName == null) {
            return "";
        }
        return iconName;
    }

    @Override
    public String loadFile(String path) {
        try (InputStream is = KamigamiApplication.getApp().getAssets().open(path)) {
            DataInputStream dataStream = new DataInputStream(is);
            // available() is taken as the full size of the asset, and the bytes are decoded with
            // the platform default charset. An IOException prints a stack trace and the method
            // returns null.
            byte[] buffer = new byte[dataStream.available()];
            dataStream.readFully(buffer);

            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getUpdatedAppUrl() {
        String appUrl = context.getString(R.string.old_app_url);
        // When Build.MANUFACTURER equals the manufacturer string resource, the alternate URL
        // resource is returned instead of the default one.
        if (Build.MANUFACTURER.equals(context.getString(R.string.manufacturer_amazon))) {
            appUrl = context.getString(R.string.old_app_url_amazon);
        }

        return appUrl;
    }

    @Override
    public int getPlaceholderAvatar() {
        return R.drawable.newrobot_avatar_selector;
    }

    @Override
    public String getPlaceholderUUID() {
        return ROBOT_UUID_PLACEHOLDER;
    }

    @Override
    public int getUnsupportedAvatar() {
        return R.drawable.k1;
    }
}
