/*
 * Holds one process-wide instance, created through initialize and read through getInstance, which
 * returns null until then. initializeGames builds the app's fixed list of games from string
 * resources: drive, freeze tag, programming, battle and a dance sampler, in that order. Each game
 * except programming has three button states paired by position with three button contents.
 */
package com.sybevan.kamigami2.models;

import android.content.Context;
import android.content.res.TypedArray;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.managers.resource.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class Data {

    /**
     * Set once by initialize; getInstance returns it unchanged, and null before that.
     */
    private static Data instance = null;

    @SuppressWarnings("unused")
	private final ResourceManager resouceManager;
    private Context context;    // context is needed for getting device-dependent resources,
                                // i.e. dimensions, strings, etc from a array resource xml

    private Data(Context context, ResourceManager resourceManager) {
        this.context = context;
        this.resouceManager = resourceManager;
    }

    public static void initialize(Context context, ResourceManager resourceManager) {
        // Later calls are ignored, so the first context and resource manager stay in use.
        if (instance == null) {
            instance = new Data(context, resourceManager);
        }
    }

    public static Data getInstance() {
        return instance;
    }

    /**
     * Builds a new list on each call, looking up strings through the stored context.
     */
    public List<Game> initializeGames() {

        List<Game> games = new ArrayList<>();

        TypedArray loadingDriveInstructionsDrawables = context.getResources().obtainTypedArray(R.array.drive_instructions_drawables);

        // Positions line up with the contents list: blue is sneak, green is run and red is eye.
        List<Game.ButtonState> buttonStates = new ArrayList<>();
        buttonStates.add(Game.ButtonState.BUTTON_BLUE);
        buttonStates.add(Game.ButtonState.BUTTON_GREEN);
        buttonStates.add(Game.ButtonState.BUTTON_RED);

        List<Game.ButtonContent> buttonContents = new ArrayList<>();
        buttonContents.add(Game.ButtonContent.BUTTON_SNEAK);
        buttonContents.add(Game.ButtonContent.BUTTON_RUN);
        buttonContents.add(Game.ButtonContent.BUTTON_EYE);


        // Has a title and details, so hasDescription is true when both strings are non-empty; the
        // final true allows landscape.
        games.add(new Game(
                context.getString(R.string.GAME_ID_drive),
                context.getString(R.string.drive),
                context.getString(R.string.description_title_drive),
                context.getString(R.string.description_details_drive),
                buttonStates,
                buttonContents,
                true
                )
        );

        TypedArray loadingFreezeTagInstructionsDrawables = context.getResources().obtainTypedArray(R.array.freeze_tag_instructions_drawables);

        // Only the third button is in use, blue with freeze; the first two are unused and have no
        // content.
        List<Game.ButtonState> tagbuttonStates = new ArrayList<>();
        tagbuttonStates.add(Game.ButtonState.BUTTON_UNUSED);
        tagbuttonStates.add(Game.ButtonState.BUTTON_UNUSED);
        tagbuttonStates.add(Game.ButtonState.BUTTON_BLUE);

        List<Game.ButtonContent> tagbuttonContents = new ArrayList<>();
        tagbuttonContents.add(Game.ButtonContent.BUTTON_NO_CONTENT);
        tagbuttonContents.add(Game.ButtonContent.BUTTON_NO_CONTENT);
        tagbuttonContents.add(Game.ButtonContent.BUTTON_FREEZE);


        games.add(new Game(
                context.getString(R.string.GAME_ID_freeze_tag),
                context.getString(R.string.freeze_tag),
                context.getString(R.string.description_title_freeze_tag),
                context.getString(R.string.description_details_freeze_tag),
                tagbuttonStates,
                tagbuttonContents,
                true
                )
        );

        loadingFreezeTagInstructionsDrawables.recycle();
        loadingDriveInstructionsDrawables.recycle();


        // Programming uses its id string as its name, has empty descriptions (so hasDescription is
        // false), null button lists and no landscape.
        games.add(new Game(
                        context.getString(R.string.GAME_ID_programming),
                        context.getString(R.string.GAME_ID_programming),
                        "",
                        "",
                        null,
                        null,
                        false
                )
        );

        // Blue is heal, green is shield and red is attack.
        List<Game.ButtonState> battlebuttonStates = new ArrayList<>();
        battlebuttonStates.add(Game.ButtonState.BUTTON_BLUE);
        battlebuttonStates.add(Game.ButtonState.BUTTON_GREEN);
        battlebuttonStates.add(Game.ButtonState.BUTTON_RED);

        List<Game.ButtonContent> battlebuttonContents = new ArrayList<>();
        battlebuttonContents.add(Game.ButtonContent.BUTTON_HEAL);
        battlebuttonContents.add(Game.ButtonContent.BUTTON_SHIELD);
        battlebuttonContents.add(Game.ButtonContent.BUTTON_ATTACK);

        games.add(new Game(
                        context.getString(R.string.GAME_ID_battle),
                        context.getString(R.string.battle),
                        context.getString(R.string.description_title_battle),
                        context.getString(R.string.description_details_battle),
                        battlebuttonStates,
                        battlebuttonContents,
                        true
                )
        );

        // Blue is figure eight, green is box and red is dance; the game is listed under the
        // sampler id with the dance party name.
        List<Game.ButtonState> rockBuilderbuttonStates = new ArrayList<>();
        rockBuilderbuttonStates.add(Game.ButtonState.BUTTON_BLUE);
        rockBuilderbuttonStates.add(Game.ButtonState.BUTTON_GREEN);
        rockBuilderbuttonStates.add(Game.ButtonState.BUTTON_RED);

        List<Game.ButtonContent> rockBuilderbuttonContents = new ArrayList<>();
        rockBuilderbuttonContents.add(Game.ButtonContent.BUTTON_FIGURE8);
        rockBuilderbuttonContents.add(Game.ButtonContent.BUTTON_BOX);
        rockBuilderbuttonContents.add(Game.ButtonContent.BUTTON_DANCE);

        games.add(new Game(
                        context.getString(R.string.GAME_ID_sampler),
                        context.getString(R.string.dance_party),
                        context.getString(R.string.description_title_dance_party),
                        context.getString(R.string.description_details_dance),
                        rockBuilderbuttonStates,
                        rockBuilderbuttonContents,
                        true
                )
        );

        return games;
    }
}
