package com.evbero.photocollege.pick;

import com.squareup.picasso.Picasso;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * Pauses Picasso's requests while the picker grid scrolls or flings, as flagged.
 */
public class PickOptions extends PauseOnScrollListener {
    public PickOptions(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    /**
     * Only gallery-tagged requests resume, so other Picasso loads are unaffected.
     */
    @Override public void resume() {
        Picasso.get().resumeTag(GalleryImageLoader.TAG);
    }

    /**
     * Only gallery-tagged requests pause, so other Picasso loads keep running.
     */
    @Override public void pause() {
        Picasso.get().pauseTag(GalleryImageLoader.TAG);
    }
}
