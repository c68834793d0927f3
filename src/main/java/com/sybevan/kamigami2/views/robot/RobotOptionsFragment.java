/*
 * Shows a two-column grid of options for one robot, identified by robotUUID. Labels come from one
 * string array and game ids from a second array in the same order. The holder index links a cell
 * at position i to the id at position i. When the view is created, the fragment maps each known
 * Game by id and installs an adapter. A click on a cell is routed by id. Programming opens
 * showProgrammingGame, achievements calls the activity's showAchievements, and any other id opens
 * showGame if a Game matches it. A routed click turns off touches on the activity, and onResume
 * turns them back on. The host must be a RobotActivity that also implements RobotDetailsView, or
 * the casts throw.
 */
package com.sybevan.kamigami2.views.robot;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.adapters.viewHolders.models.RobotOptionViewHolder;
import com.sybevan.kamigami2.app.KamigamiApplication;
import com.sybevan.kamigami2.models.Data;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.utils.base.BaseFragment;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentWithArgs
public class RobotOptionsFragment extends BaseFragment {

    public static final String TAG = RobotOptionsFragment.class.getCanonicalName();
    private static final int COLUMN_SPAN = 2;

    /**
     * Filled from the fragment arguments under the key "robotUUID". It is only used when a regular
     * game is opened through showGame.
     */
    @Arg
    String robotUUID;

    @BindView(R.id.options_recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Filled in onViewCreated and keyed by game id. If two games share an id, the later one in the
     * list wins.
     */
    Map<String,Game> gameMapping = new HashMap<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_robot_options;
    }

    @Override
    protected void onInitialCreate() {

    }

    @Override
    protected void injectDependencies() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Re-enables the touches that an option click turned off, so the grid responds again when
        // this screen comes back.
        super.onResume();
        ((RobotActivity)getActivity()).setAllowTouchEvents(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final List<String> options = Arrays.asList( getActivity().getResources().getStringArray(R.array.robot_options) );
        // Must list at least as many ids as there are option labels, because a click looks up the
        // id at the cell's position.
        final List<String> gameIds = Arrays.asList( getActivity().getResources().getStringArray(R.array.GAME_IDS_robot_options) );

        List<Game> games = Data.getInstance().initializeGames();
        for (Game g:games) {
            gameMapping.put(g.getId(),g);
        }

        // Two columns, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(KamigamiApplication.getApp().getApplicationContext(), COLUMN_SPAN,GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // create a new view
                final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_robot_option, parent, false);

                // One holder serves many positions as views are recycled, so the click listener
                // reads holder.getIndex() at click time rather than a position fixed here.
                final RobotOptionViewHolder holder = new RobotOptionViewHolder(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synchronized (RobotOptionsFragment.this) {
                            Log.d(TAG,"Option Clicked");

                            // For example, a tap on the cell bound at position 3 reads the fourth
                            // game id, which is then used to find the Game.
                            String gameId = gameIds.get(holder.getIndex());
                            Game game = gameMapping.get(gameId);

                            // Programming and achievements are matched by id first, because they
                            // do not open through showGame; any other id with no game does
                            // nothing and leaves touches on.
                            if ( gameId.equals(getResources().getString(R.string.GAME_ID_programming))) {
                                clickedButtonForProgrammingGame(game);
                            } else if( gameId.equals(getResources().getString(R.string.GAME_ID_achievements))) {
                                ((RobotDetailsView)getActivity()).showAchievements();
                            } else {
                                if ( game != null ) {

                                    clickedButtonForGame(game);
                                } else {
                                    // Returns before touches are turned off, so an id with no game
                                    // leaves the grid tappable.
                                    return;
                                }
                            }

                            ((RobotActivity)getActivity()).setAllowTouchEvents(false);
                        }
                    }
                });

                Button optionName = (Button)itemView.findViewById(R.id.option_name);
                // The button would otherwise take the touch itself. This listener consumes every
                // event, mirrors the pressed state onto the whole cell, and turns a release into
                // the cell's click. Any other action, such as a move or cancel, clears the pressed
                // look, but a later release still fires the click.
                optionName.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        Log.d(TAG,"onTouch Event: "+motionEvent.getAction());

                        //Automatically set the ItemView to the same pressed state
                        if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            itemView.setPressed(true);
                        } else if ( motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            itemView.setPressed(false);
                            itemView.performClick();
                        } else {
                            itemView.setPressed(false);
                        }
                        return true;
                    }
                });

                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
                RobotOptionViewHolder myHolder = (RobotOptionViewHolder)holder;
                String currentOption = options.get(position);

                // The achievements label is matched by its text and shown as a trophy glyph
                // instead of words.
                if ( currentOption.equals(getString(R.string.achievements)) ) {
                    myHolder.setImageResource(R.drawable.glyph_trophy);
                } else {
                    myHolder.setText( currentOption);
                }
                // Stores the position so the click listener can find the matching game id.
                myHolder.setIndex(position);
            }

            @Override
            public int getItemCount() {
                // The count comes from the labels array alone, which is why the id array has to
                // cover every position.
                return options.size();
            }
        });
    }

    private void clickedButtonForGame(Game game) {
        RobotActivity activity = (RobotActivity)getActivity();
        // The activity is null once the fragment is detached, and then the click does nothing.
        if ( activity != null ) {
            activity.showGame(robotUUID, game);
        }
    }

    private void clickedButtonForProgrammingGame(Game game) {
        ((RobotActivity)getActivity()).showProgrammingGame(game);
    }
}
