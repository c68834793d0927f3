/*
 * Describes one game: its id, display name, optional description, two parallel lists of button
 * states and contents, and whether landscape is allowed. It implements Parcelable so that a game
 * can be passed through a Parcel; writeToParcel and the Parcel constructor must read and write
 * fields in the same order. The two shorter constructors leave the descriptions null and
 * allowLandscape false.
 */
package com.sybevan.kamigami2.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Game implements Parcelable{

    protected String id;

    protected String name;
    protected String descriptionTitle;
    protected String descriptionDetails;

    /**
     * Indexed together with buttonContents: entry i of each list describes the same button.
     */
    protected List<ButtonState> buttonStates;
    protected List<ButtonContent> buttonContents;

    protected boolean allowLandscape;

    public Game(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Game(String id, String name, List<ButtonState> buttonStates, List<ButtonContent> buttonContents) {
        this(id, name);

        this.buttonStates = buttonStates;
        this.buttonContents = buttonContents;
    }

    public Game(String id,
                String name,
                String descriptionTitle,
                String descriptionDetails,
                List<ButtonState> buttonStates,
                List<ButtonContent> buttonContents,
                boolean allowLandscape) {
        this(id, name);

        this.descriptionTitle = descriptionTitle;
        this.descriptionDetails = descriptionDetails;

        this.buttonStates = buttonStates;
        this.buttonContents = buttonContents;

        this.allowLandscape = allowLandscape;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescriptionDetails() {
        return descriptionDetails;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public List<ButtonContent> getButtonContents() {
        return buttonContents;
    }

    public List<ButtonState> getButtonStates() {
        return buttonStates;
    }

    public boolean isAllowLandscape() {
        return allowLandscape;
    }

    public boolean hasDescription() {
        // True only when both title and details are non-empty; a null or empty value in either
        // makes it false, as for the programming game.
        return !(TextUtils.isEmpty(descriptionDetails) || TextUtils.isEmpty(descriptionTitle));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.descriptionTitle);
        dest.writeString(this.descriptionDetails);
        dest.writeList(this.buttonStates);
        dest.writeList(this.buttonContents);
        // The boolean is stored as a byte, 1 for true, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.allowLandscape ? (byte) 1 : (byte) 0);
    }

    protected Game(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.descriptionTitle = in.readString();
        this.descriptionDetails = in.readString();
        // Both lists are created here before being filled, so they are never null after reading.
        this.buttonStates = new ArrayList<ButtonState>();
        // The enum's class loader is passed so that its values can be restored.
        in.readList(this.buttonStates, ButtonState.class.getClassLoader());
        this.buttonContents = new ArrayList<ButtonContent>();
        in.readList(this.buttonContents, ButtonContent.class.getClassLoader());
        this.allowLandscape = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    /**
     * Button colors; Data pairs BUTTON_UNUSED with BUTTON_NO_CONTENT for positions that have no
     * active button.
     */
    public enum ButtonState {
        BUTTON_RED,
        BUTTON_BLUE,
        BUTTON_GREEN,
        BUTTON_WHITE,
        BUTTON_UNUSED
    }

    public enum ButtonContent {
        BUTTON_R,
        BUTTON_G,
        BUTTON_B,
        BUTTON_DANCE,
        BUTTON_ZIG,
        BUTTON_CIRCLE,
        BUTTON_FREEZE,
        BUTTON_SNEAK,
        BUTTON_RUN,
        BUTTON_EYE,
        BUTTON_BOX,
        BUTTON_FIGURE8,
        BUTTON_GO,
        BUTTON_FORWARD,
        BUTTON_TURN_LEFT,
        BUTTON_BACKWARD,
        BUTTON_X,
        BUTTON_ATTACK,
        BUTTON_SHIELD,
        BUTTON_HEAL,
        BUTTON_NO_CONTENT
    }
}
