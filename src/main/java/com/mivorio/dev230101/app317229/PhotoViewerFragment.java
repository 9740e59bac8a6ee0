/*
 * newInstance packs the asset path, title, caption and caption visibility into the arguments
 * Bundle, and onCreateView reads them back. It then asks the shared ImageCache for the photo and
 * shows the captions without animation. setCaptionsShown updates both the arguments and any live
 * views, so the state survives when the view is rebuilt.
 */
package com.mivorio.dev230101.app317229;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo screen: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_SHOWN = "captions_shown";

    /**
     * Set by newInstance, because the arguments Bundle cannot carry the cache.
     */
    private ImageCache imageCache;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsShown, ImageCache cache) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_SHOWN, captionsShown);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);

        // A page that the pager restored after recreation comes without the cache.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        ImageLoadTask loadTask = new ImageLoadTask(photo, assetPath);
        // The tag must be set before loadDrawable, because a miss starts the task, and the task
        // applies its image only while the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.loadDrawable(assetPath, loadTask);
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a cache hit the image is shown at once and the tag is cleared; no task was
            // started in this case.
            photo.setTag(null);
        }
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView caption = (TextView) view.findViewById(R.id.caption);
        title.setText(args.getString(ARG_TITLE));
        caption.setText(args.getString(ARG_CAPTION));
        boolean captionsShown = args.getBoolean(ARG_CAPTIONS_SHOWN);
        // Nothing is animated on creation; the views just take the saved visibility.
        showCaption(title, captionsShown, false);
        showCaption(caption, captionsShown, false);
        return view;
    }

    /**
     * Shows or hides the title and caption; a page whose view is not made yet keeps the state in
     * its arguments for onCreateView.
     */
    public void setCaptionsShown(boolean show, boolean animate) {
        // Needs the arguments set by newInstance. Writing here first means a view made later, or
        // remade when the page comes back into the pager, shows the new state.
        getArguments().putBoolean(ARG_CAPTIONS_SHOWN, show);
        View view = getView();
        if (view != null) {
            showCaption(view.findViewById(R.id.title), show, animate);
            showCaption(view.findViewById(R.id.caption), show, animate);
        }
    }

    private static void showCaption(View caption, boolean show, boolean animate) {
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        // Fades only on a real change, so repeated calls with the same value do not restart the
        // animation.
        if (animate && caption.getVisibility() != visibility) {
            // The fade goes from alpha 0 to 1 when showing and from 1 to 0 when hiding, over 300
            // ms.
            AlphaAnimation fade = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
            fade.setDuration(300);
            caption.startAnimation(fade);
        }
        // INVISIBLE rather than GONE keeps the text's space, so the layout does not shift when
        // captions toggle.
        caption.setVisibility(visibility);
    }
}
