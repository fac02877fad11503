/*
 * Runs one PlayerProfile level-up check on its own thread and saves the actor through GameState
 * only when a level was gained.
 */
package com.game.engine.data;

import com.game.core.GameState;

class LevelUpTask implements Runnable {
    private final PlayerProfile owner;

    LevelUpTask(PlayerProfile owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (PlayerProfile.tryLevelUp(owner)) {
            GameState.saveActor();
        }
    }
}
