package com.sybevan.kamigami2.views.game;

import com.sybevan.kamigami2.R;
import com.sybevan.kamigami2.models.Game;
import com.sybevan.kamigami2.presenters.GamePresenter;
import com.sybevan.kamigami2.utils.base.BaseMvpFragment;
import com.hannesdorfmann.fragmentargs.annotation.Arg;

/**
 * Base of the game fragments. The game and robot are fragment arguments, filled in by each
 * subclass's builder. The game is joined when the fragment is first created, unless the subclass
 * sets doNotStartGame and joins it itself.
 */
public abstract class BaseGameFragment<V extends GameView, P extends GamePresenter<V>> extends BaseMvpFragment<V, P> {

    @Arg
    Game game;

    @Arg
    String robotUUID;

    /**
     * A subclass must set this before onInitialCreate runs to stop the automatic joinGame.
     */
    protected boolean doNotStartGame = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_game;
    }

    /**
     * Runs after the presenter is attached and the views are bound, so the presenter can update
     * the view as soon as the game starts.
     */
    @Override
    protected void onInitialCreate() {
        // When doNotStartGame is set, the subclass calls joinGame itself.
        if (!doNotStartGame) {
            getPresenter().joinGame();
        }
    }
}
