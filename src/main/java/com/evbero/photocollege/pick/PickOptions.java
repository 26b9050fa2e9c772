package com.evbero.photocollege.pick;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * Pauses Picasso's requests while the picker grid scrolls or flings, as flagged.
 */
public class PickOptions extends PauseOnScrollListener {
    // SKELETON: the picker helper fills this in.
    public PickOptions(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override public void resume() { }

    @Override public void pause() { }
}
