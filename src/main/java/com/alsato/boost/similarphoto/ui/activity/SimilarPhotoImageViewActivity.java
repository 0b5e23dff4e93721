/*
 * Shows the photos of one similar-photo group in a full-screen swipeable pager, where the user can
 * mark or unmark each photo as selected and open a panel of its file details. start passes the
 * group in memory through TransientDataStore and the starting index through the intent. onCreate
 * reads both back, builds the title bar, pager and bottom bar, and keeps currentPhoto in step with
 * the page on screen. The page listener, the select toggle and updateFavoriteState work through
 * the shared fields currentPhoto, photoGroup.selectedPhotos, favoriteIcon and countText. Tapping a
 * photo slides both bars off screen or back, and the info button overlays a details popup that a
 * touch or a back press fades out.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.similarphoto.SimilarPhotoSettings;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.util.TransientDataStore;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field below is set in onCreate, and the listeners created there read and write them. They
 * are only usable once onCreate has found a group.
 */
public class SimilarPhotoImageViewActivity extends BaseActivity {
    private static final ThinkLog LOG = ThinkLog.getLogger(SimilarPhotoImageViewActivity.class);
    /**
     * Used as a key for TransientDataStore, not as an intent extra. start and onSaveInstanceState
     * put the group under it, and onCreate pops it.
     */
    private static final String EXTRA_PHOTO_GROUP = "similar_photo_image_view://photo_group";
    private static final String EXTRA_INITIAL_POSITION = "init_position";

    /**
     * Turns the zero-based pager index into a one-based label, so position 2 with 5 photos gives
     * "3 / 5".
     */
    private static String formatPageLabel(int position, int total) {
        return (position + 1) + " / " + total;
    }

    PhotoGroup photoGroup;
    private int currentPosition;
    ViewGroup bottomBar;
    TitleBar titleBar;
    private ImageView favoriteIcon;
    /**
     * The photo on the current page. onPageSelected updates it, and the select toggle, the info
     * popup and updateFavoriteState read it.
     */
    SimilarPhoto currentPhoto;
    /**
     * A marker that is not clickable. Its visible flag is recomputed for each page, and
     * titleBar.refresh redraws it.
     */
    TitleBar.TitleButton favoriteButton;

    private TextView countText;
    TextView infoText;

    /**
     * Guards the 300 ms bar slide so taps during it are ignored. barsVisible says which way the
     * next slide goes.
     */
    boolean animating = false;
    boolean barsVisible = true;

    /**
     * Only the index travels in the intent, while the group goes through the in-process store.
     * position must be a valid index into photoGroup.photos. Any result comes back to the caller
     * under request code 27.
     */
    public static void start(Activity activity, PhotoGroup photoGroup, int position) {
        Intent intent = new Intent(activity, SimilarPhotoImageViewActivity.class);
        TransientDataStore.getInstance().put(EXTRA_PHOTO_GROUP, photoGroup);
        intent.putExtra(EXTRA_INITIAL_POSITION, position);
        activity.startActivityForResult(intent, 27);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the photo and the overlaid bars fill the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ch);

        // With no group there is nothing to show. The early return also skips all view setup, and
        // onSaveInstanceState checks for this null.
        photoGroup = (PhotoGroup) TransientDataStore.getInstance().pop(EXTRA_PHOTO_GROUP);
        if (photoGroup == null) {
            finish();
            return;
        }

        currentPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION, 0);
        // currentPosition must lie in 0..photos.size()-1, or get throws IndexOutOfBoundsException.
        currentPhoto = photoGroup.photos.get(currentPosition);

        // Two right-hand buttons: the best-photo marker and the info button.
        List<TitleBar.TitleButton> buttonToggle = new ArrayList<>(2);
        favoriteButton = new TitleBar.TitleButton(
                new TitleBar.ButtonIcon(R.drawable.it),
                new TitleBar.ButtonText(R.string.a3b),
                null);
        favoriteButton.clickable = false;
        // Uses identity (==), not equals, so the marker shows only when the group's best photo is
        // the very object on this page.
        favoriteButton.visible = photoGroup.getBestPhoto() == currentPhoto;
        buttonToggle.add(favoriteButton);
        buttonToggle.add(new TitleBar.TitleButton(
                new TitleBar.ButtonIcon(R.drawable.h6),
                new TitleBar.ButtonText(R.string.ib),
                new TitleBar.OnTitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo button, int position) {
                        // Any touch on the popup background or its list dismisses it. Returning
                        // true consumes the event, so views beneath the popup get nothing.
                        final View.OnTouchListener dismissPopupOnTouchListener = new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                hidePopup();
                                return true;
                            }
                        };

                        // Captures the photo on screen at the moment the button is clicked.
                        SimilarPhoto photo = currentPhoto;

                        Context context = SimilarPhotoImageViewActivity.this;

                        List<Pair<String, String>> infos = new ArrayList<>();
                        infos.add(new Pair<>(context.getString(R.string.ic), photo.file.getName()));
                        infos.add(new Pair<>(context.getString(R.string.id), photo.file.getPath()));
                        infos.add(new Pair<>(context.getString(R.string.i_), FileSizeUtils.formatFileSize(photo.size)));
                        // The rating row is added only when both mark and rank are positive. A
                        // photo with either at 0 gets no row.
                        if (photo.mark > 0 && photo.rank > 0) {
                            infos.add(new Pair<>(context.getString(R.string.ia), context.getString(R.string.ol,
                                    photo.mark, photo.rank)));
                        }
                        // formatDateTime takes dateModified as epoch milliseconds. The flags
                        // include date, time and year.
                        String dateStr = DateUtils.formatDateTime(context, photo.dateModified, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
                        infos.add(new Pair<>(context.getString(R.string.ie), dateStr));

                        // android.R.id.content is the activity's root content frame, so a view
                        // added there overlays the whole layout.
                        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

                        ViewGroup popupView = (ViewGroup) View.inflate(SimilarPhotoImageViewActivity.this, R.layout.k8, null);
                        popupView.setOnTouchListener(dismissPopupOnTouchListener);

                        ListView listView = (ListView) popupView.findViewById(R.id.nu);
                        listView.setOnTouchListener(dismissPopupOnTouchListener);
                        listView.setAdapter(new InfoAdapter(SimilarPhotoImageViewActivity.this, infos));

                        // Keeping the popup in the field is what lets onBackPressed and hidePopup
                        // find and remove it.
                        SimilarPhotoImageViewActivity.this.popupView = popupView;

                        if (contentView != null) {
                            contentView.addView(SimilarPhotoImageViewActivity.this.popupView);
                        }
                    }
                }
        ));

        titleBar = (TitleBar) findViewById(R.id.w7);
        // The initial label uses the starting index. The nav button goes through onBackPressed, so
        // an open popup is closed before the activity is left.
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View,
                formatPageLabel(currentPosition, photoGroup.photos.size()))
                .setRightButtons(buttonToggle)
                .setNavButtonClickListener(new TitleBar.OnNavButtonClickListener() {
                    @Override
                    public void onNavButtonClick(View view) {
                        SimilarPhotoImageViewActivity.this.onBackPressed();
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(this, R.color.ar))
                .apply();

        bottomBar = (ViewGroup) findViewById(R.id.rg);

        infoText = (TextView) findViewById(R.id.yr);

        // The adapter holds the group's own photos list, so page positions match indexes in
        // photoGroup.photos.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(photoGroup.photos);
        adapter.listener = new PhotoPagerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick() {
                // Stops a second AnimatorSet from starting while one runs, because the two would
                // fight over the bars' translation.
                if (animating) {
                    return;
                }

                animating = true;
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                if (barsVisible) {
                    // To hide, the title bar moves up by its own height and the bottom bar down by
                    // its own height, just clearing the screen edges. Heights are read at tap
                    // time.
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0, -titleBar.getHeight()),
                            ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0, bottomBar.getHeight()));
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // State flags change only when the slide ends, so barsVisible always
                            // matches where the bars came to rest.
                            barsVisible = false;
                            animating = false;
                        }
                    });
                } else {
                    // A single target value animates from the current translation back to 0, which
                    // returns both bars to their layout positions.
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0),
                            ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0));
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            barsVisible = true;
                            animating = false;
                        }
                    });
                }
                animatorSet.start();
            }
        };

        ViewPagerFixed viewPager = (ViewPagerFixed) findViewById(R.id.a56);
        viewPager.setAdapter(adapter);
        // The page listener is added after setCurrentItem, so onCreate sets the first page's debug
        // text and select state itself further down.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label, current photo, debug text, select state and best marker are all
                // refreshed for the newly selected page.
                titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, formatPageLabel(position, photoGroup.photos.size()))
                        .apply();

                currentPhoto = photoGroup.photos.get(position);

                // When debug info is off, infoText is not touched here.
                if (SimilarPhotoSettings.isDebugInfoEnabled(SimilarPhotoImageViewActivity.this)) {
                    infoText.setText(currentPhoto.describe() +
                            "\nPath: " + currentPhoto.file.getAbsolutePath());
                }

                updateFavoriteState();

                // Recomputes the marker for the new photo. refresh applies the changed visible
                // flag to the bar.
                favoriteButton.visible = photoGroup.getBestPhoto() == currentPhoto;
                titleBar.refresh();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (SimilarPhotoSettings.isDebugInfoEnabled(this)) {
            // Fills the debug text for the starting page, since onPageSelected has not run for it.
            SimilarPhoto photo = photoGroup.photos.get(currentPosition);
            infoText.setText(photo.describe() +
                    "\nPath: " + photo.file.getAbsolutePath());
        }

        favoriteIcon = (ImageView) findViewById(R.id.le);
        countText = (TextView) findViewById(R.id.ys);
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles membership through the group's own select and deselect methods, then
                // redraws the icon and the count.
                if (photoGroup.selectedPhotos.contains(currentPhoto)) {
                    photoGroup.deselectPhoto(currentPhoto);
                } else {
                    photoGroup.selectPhoto(currentPhoto);
                }
                updateFavoriteState();
            }
        });

        // Sets the icon and count for the starting photo.
        updateFavoriteState();
    }

    @Override
    public void onBackPressed() {
        // With a popup open, back only starts its fade-out. A later back press, once the popup is
        // gone, reaches super.
        if (popupView != null) {
            hidePopup();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the group again so a recreated activity's onCreate can pop it. This is skipped
        // when onCreate ended early without a group.
        if (photoGroup != null) {
            TransientDataStore.getInstance().put(EXTRA_PHOTO_GROUP, photoGroup);
        }
    }

    /**
     * Creates one zoomable PhotoView per page and loads its file with Glide. Views are not reused,
     * and each is torn down in destroyItem.
     */
    static final class PhotoPagerAdapter extends PagerAdapter {
        private List<SimilarPhoto> photos;

        PhotoPagerAdapter(List<SimilarPhoto> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page view shares one click listener, which forwards taps to the activity's bar
            // toggle.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnClickListener(photoClickListener);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ((AppRequestManager) Glide.with(container.getContext())).loadFile(photos.get(position).file).into(photoView);

            // The view itself is the page key, which isViewFromObject matches by identity.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the Glide request for the view ends its load before the view leaves the
            // pager.
            PhotoView photoView = (PhotoView) object;
            ((AppRequestManager) Glide.with(container.getContext())).clear(photoView);

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Checks listener for null because it is assigned after the adapter is built.
         */
        private final View.OnClickListener photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick();
                }
            }
        };

        OnPhotoClickListener listener;

        public interface OnPhotoClickListener {
            void onPhotoClick();
        }
    }

    /**
     * Shows the selected or unselected icon for currentPhoto and the group's total selected count.
     * favoriteIcon and countText must already be found.
     */
    final void updateFavoriteState() {
        if (photoGroup.selectedPhotos.contains(currentPhoto)) {
            favoriteIcon.setImageResource(R.drawable.ps);
        } else {
            favoriteIcon.setImageResource(R.drawable.qh);
        }
        countText.setText(getString(R.string.hx, photoGroup.selectedPhotos.size()));
    }

    // popup relative
    View popupView;
    /**
     * Set while the fade-out runs so that repeated touches or back presses do not start a second
     * animation.
     */
    private boolean popupClosing = false;

    /**
     * Does nothing when there is no popup or one is already closing. The popup stays in place
     * until the animation ends.
     */
    final void hidePopup() {
        if (popupView == null) {
            return;
        }
        if (popupClosing) {
            return;
        }
        popupClosing = true;
        Animation animation = AnimationUtils.loadAnimation(SimilarPhotoImageViewActivity.this, R.anim.a6);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) popupView.getParent()).removeView(popupView);
                // Clearing the field lets back presses reach super again and lets a new popup be
                // opened.
                popupView = null;
                popupClosing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupView.startAnimation(animation);
    }

    /**
     * Lists the popup's label and value pairs, one row per pair, in list order.
     */
    public static final class InfoAdapter extends BaseAdapter {
        private Context context;
        private int layoutId;
        private LayoutInflater inflater;
        private List<Pair<String, String>> pairs;

        InfoAdapter(Context context, List<Pair<String, String>> pairs) {
            // Keeps the application context rather than the activity for inflating rows.
            this.context = context.getApplicationContext();
            this.pairs = pairs;
            this.layoutId = R.layout.fz;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is shown as empty instead of throwing.
            if (pairs == null) {
                return 0;
            }
            return pairs.size();
        }

        @Override
        public Object getItem(int position) {
            if (pairs == null) {
                return null;
            }
            return pairs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its holder in its tag, which saves the findViewById
            // calls on each bind.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(layoutId, null);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.zp);
                holder.valueView = (TextView) convertView.findViewById(R.id.a2g);

                convertView.setTag(holder);
            }

            Pair<String, String> pair = pairs.get(position);
            holder.labelView.setText(pair.first);
            holder.valueView.setText(pair.second);

            return convertView;
        }

        /**
         * Caches a row's label and value views so they are found once per inflated row.
         */
        static final class ViewHolder {
            TextView labelView;
            TextView valueView;
        }
    }
}
