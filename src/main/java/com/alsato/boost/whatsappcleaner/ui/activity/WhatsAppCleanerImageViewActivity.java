/*
 * Shows the files of one JunkGroup in a full-screen swipeable pager, where the user can mark each
 * file as selected and view its details. A caller hands the group over through TransientDataStore
 * in start; onCreate pops it and builds the title bar, the pager and the select button. Every page
 * change or toggle then goes through updateSelectionState to refresh the select icon and the
 * selected count. Tapping a photo slides the title and bottom bars off screen or back in, and the
 * info button lays an overlay over the content. Selection changes are made directly on the shared
 * JunkGroup instance.
 */
package com.alsato.boost.whatsappcleaner.ui.activity;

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
import android.view.ViewParent;
import android.view.Window;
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
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.model.JunkGroup;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.ViewPagerFixed;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.util.TransientDataStore;

import java.util.ArrayList;
import java.util.List;

public class WhatsAppCleanerImageViewActivity extends BaseActivity {
    /**
     * Key for handing the group over in TransientDataStore: start puts it, onCreate pops it, and
     * onSaveInstanceState puts it back.
     */
    private static final String KEY_PHOTO_GROUP = "whatsapp_image_view://photo_group";
    JunkGroup junkGroup;

    /**
     * Only the start index travels as an intent extra, because the group itself goes through the
     * in-memory store under KEY_PHOTO_GROUP.
     */
    public static void start(Activity activity, JunkGroup photoGroup, int currentPos) {
        Intent intent = new Intent(activity, WhatsAppCleanerImageViewActivity.class);
        TransientDataStore ds = TransientDataStore.getInstance();
        ds.put(KEY_PHOTO_GROUP, photoGroup);
        intent.putExtra("init_position", currentPos);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Zero-based index of the first page shown, read from the intent. Later page changes update
     * currentPhoto but not this field.
     */
    private int currentPosition;
    /**
     * The file that the select button and the info overlay act on, kept in step with the page on
     * screen.
     */
    JunkFile currentPhoto;

    //region Views
    TitleBar titleBar;
    ViewGroup bottomBar;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Full-screen flag hides the status bar so the photo can use the whole display.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ch);

        TransientDataStore ds = TransientDataStore.getInstance();
        // onSaveInstanceState stores the group again under this key, so a recreated activity can
        // pop it here too.
        junkGroup = (JunkGroup) ds.pop(KEY_PHOTO_GROUP);
        // Without a group there is nothing to page through, so the activity closes before any view
        // is touched.
        if (junkGroup == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("init_position", 0);
        // init_position must lie in 0..items.size()-1, or get throws. An empty group also fails at
        // this line.
        currentPhoto = junkGroup.items.get(currentPosition);

        List<TitleBar.TitleButtonInfo> titleMenuActionList = new ArrayList<>(2);
        titleMenuActionList.add(new TitleBar.TitleButtonInfo(new TitleBar.ButtonIcon(R.drawable.h6),
                new TitleBar.ButtonName(R.string.ib), new TitleBar.OnTitleButtonClickListener() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.TitleButtonInfo button, int index) {
                showPhotoInfoPopMenu(WhatsAppCleanerImageViewActivity.this);
            }
        }));

        // Title
        TitleBar titleBar = findViewById(R.id.w7);
        this.titleBar = titleBar;
        // Converts the zero-based index to a one-based label, e.g. index 2 of 5 items gives "3 /
        // 5".
        String positionDisplayText = formatPosition(currentPosition, junkGroup.items.size());
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, positionDisplayText)
                .setRightButtons(titleMenuActionList)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setBackgroundColor(ContextCompat.getColor(this, R.color.ar))
                .apply();

        // Bottom bar
        bottomBar = findViewById(R.id.rg);

        // View pager
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(junkGroup.items);
        adapter.listener = new PhotoPagerAdapter.OnTapListener() {
            @Override
            public void onTap() {
                // A tap during a running slide is dropped, so the bars never get two overlapping
                // animations. The flag is cleared only in onAnimationEnd.
                if (isAnimating) return;

                isAnimating = true;

                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.setInterpolator(new AccelerateDecelerateInterpolator());

                if (barsVisible) {
                    // Hiding moves the title bar up and the bottom bar down by their own heights,
                    // read at tap time. For example, a 56 px title bar goes from 0 to -56.
                    set.playTogether(
                            ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0, -titleBar.getHeight()),
                            ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0, bottomBar.getHeight())
                    );

                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            barsVisible = false;
                            isAnimating = false;
                        }
                    });
                } else {
                    // Showing uses a single target value, so each bar animates from its current
                    // offset back to 0.
                    set.playTogether(
                            ObjectAnimator.ofFloat(titleBar, View.TRANSLATION_Y, 0),
                            ObjectAnimator.ofFloat(bottomBar, View.TRANSLATION_Y, 0)
                    );

                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            barsVisible = true;
                            isAnimating = false;
                        }
                    });
                }

                set.start();
            }
        };

        ViewPagerFixed viewPager = (ViewPagerFixed) findViewById(R.id.a56);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so that the requested page exists; the pager then opens on the
        // file the caller picked.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Position is zero-based. The title label, currentPhoto and the select state are all
            // recomputed for the new page.
            @Override
            public void onPageSelected(int position) {
                // Update title position
                titleBar.getConfigure()
                        .setTitle(TitleBar.TitleMode.View, formatPosition(position, junkGroup.items.size()))
                        .apply();

                currentPhoto = junkGroup.items.get(position);

                updateSelectionState();

                titleBar.refresh();
            }
        });

        selectButton = (ImageView) findViewById(R.id.le);
        selectedCountText = (TextView) findViewById(R.id.ys);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the current file's membership through the group's own select and
                // deselect methods, then refreshes the icon and count.
                if (junkGroup.selectedItems.contains(currentPhoto)) {
                    junkGroup.deselectItem(currentPhoto);
                } else {
                    junkGroup.selectItem(currentPhoto);
                }

                updateSelectionState();
            }
        });

        // Initial sync so the icon and count match the start page before any interaction.
        updateSelectionState();
    }

    @Override
    public void onBackPressed() {
        // While the info overlay is open, back fades the overlay out instead of leaving the
        // screen.
        if (popupView != null) {
            dismissPhotoInfoMenuPopupView();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (junkGroup != null) {
            TransientDataStore.getInstance().put(KEY_PHOTO_GROUP, junkGroup);
        }
    }

    /**
     * Example: (0, 4) gives "1 / 4".
     */
    static String formatPosition(int position, int count) {
        return (position + 1) + " / " + count;
    }

    /**
     * isAnimating stays true from the start of a bar slide until its end; barsVisible records
     * whether the bars rest on screen.
     */
    boolean isAnimating = false;
    boolean barsVisible = true;

    /**
     * Creates a fresh PhotoView for each page on demand and uses the view itself as the page key,
     * which isViewFromObject relies on.
     */
    static final class PhotoPagerAdapter extends PagerAdapter {

        private List<JunkFile> photos;

        PhotoPagerAdapter(List<JunkFile> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        OnTapListener listener;

        /**
         * One listener shared by all pages forwards taps to listener. If listener is null, a tap
         * does nothing.
         */
        private final View.OnClickListener photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTap();
                }
            }
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // No view recycling; each page gets a new PhotoView, and Glide fills it from the file
            // asynchronously.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnClickListener(this.photoClickListener);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            JunkFile photo = photos.get(position);
            ((AppRequestManager) Glide.with(container.getContext())).loadFile(photo.file).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the Glide request before removing the page, so a pending load is cancelled
            // rather than landing in a discarded view.
            PhotoView photoView = (PhotoView) object;
            ((AppRequestManager) Glide.with(container.getContext())).clear(photoView);

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public interface OnTapListener {
            void onTap();
        }
    }


    //region Info
    View popupView;

    /**
     * Builds four label/value rows (name, path, formatted size, modified time) and adds the
     * inflated overlay on top of the content root.
     */
    private void showPhotoInfoPopMenu(Activity activity) {
        int titleResId;

        List<Pair<String, String>> infos = new ArrayList<>();

        titleResId = R.string.ic;
        infos.add(new Pair<>(activity.getString(titleResId), currentPhoto.name));

        titleResId = R.string.id;
        infos.add(new Pair<>(activity.getString(titleResId), currentPhoto.path));

        titleResId = R.string.i_;
        infos.add(new Pair<>(activity.getString(titleResId), FileSizeUtils.formatSize(currentPhoto.size)));

        // modifiedTime is passed to DateUtils as epoch milliseconds and formatted with date, year
        // and time.
        String dateString = DateUtils.formatDateTime(activity, currentPhoto.modifiedTime,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        titleResId = R.string.ie;
        infos.add(new Pair<>(activity.getString(titleResId), dateString));

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // Any touch on the overlay or its list dismisses it and consumes the event, so the touch
        // never reaches the pager underneath.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPhotoInfoMenuPopupView();
                return true;
            }
        };

        ViewGroup menu = (ViewGroup) View.inflate(activity, R.layout.k8, null);
        menu.setOnTouchListener(touchListener);
        ListView listView = menu.findViewById(R.id.nu);
        listView.setOnTouchListener(touchListener);
        InfoAdapter infoAdapter = new InfoAdapter(activity, infos);
        listView.setAdapter(infoAdapter);

        // A non-null popupView marks the overlay as open for onBackPressed and
        // dismissPhotoInfoMenuPopupView.
        popupView = menu;

        if (rootView != null) {
            rootView.addView(popupView);
        }
    }

    /**
     * Set while the fade-out runs, so repeated back presses or touches do not start a second fade
     * on the same view.
     */
    private boolean isPopupAnimating;

    final void dismissPhotoInfoMenuPopupView() {
        // Does nothing when no overlay is open or a fade is already running.
        if (popupView == null || isPopupAnimating) {
            return;
        }

        isPopupAnimating = true;

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.a6);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is detached only after the fade ends. Clearing popupView lets the
                // next back press finish the activity.
                ViewParent parent = popupView.getParent();
                ((ViewGroup) parent).removeView(popupView);
                popupView = null;

                isPopupAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupView.startAnimation(fadeOutAnimation);
    }

    /**
     * Backs the info list with label/value pairs, using one row layout and a ViewHolder stored in
     * each row's tag.
     */
    public static final class InfoAdapter extends BaseAdapter {

        private List<Pair<String, String>> pairs;
        private int layoutResId;
        private LayoutInflater inflater;

        InfoAdapter(Context context, List<Pair<String, String>> pairs) {
            // Uses the application context for the inflater, so the adapter keeps no reference to
            // the activity.
            context = context.getApplicationContext();
            this.pairs = pairs;
            this.layoutResId = R.layout.fz;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is shown as empty rather than failing.
            return pairs == null ? 0 : pairs.size();
        }

        @Override
        public Object getItem(int position) {
            return pairs == null ? null : pairs.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row ids carry no identity here.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // A recycled row already carries its ViewHolder in the tag, which saves the
            // findViewById lookups.
            if (convertView != null) {
                h = (ViewHolder) convertView.getTag();
            } else {
                // Inflated without a parent; the ListView attaches the returned row itself.
                convertView = inflater.inflate(layoutResId, null);
                h = new ViewHolder();
                h.titleView = convertView.findViewById(R.id.zp);
                h.valueView = convertView.findViewById(R.id.a2g);
                convertView.setTag(h);
            }

            Pair<String, String> info = pairs.get(position);
            h.titleView.setText(info.first);
            h.valueView.setText(info.second);

            return convertView;
        }

        static final class ViewHolder {
            TextView titleView;
            TextView valueView;
        }
    }
    //endregion

    //region Select
    private ImageView selectButton;
    private TextView selectedCountText;

    /**
     * The icon shows whether currentPhoto is selected. The count text formats
     * selectedItems.size(), so 3 selected files fill the string's placeholder with 3. It runs
     * after every page change or toggle.
     */
    final void updateSelectionState() {
        if (junkGroup.selectedItems.contains(currentPhoto)) {
            selectButton.setImageResource(R.drawable.ps);
        } else {
            selectButton.setImageResource(R.drawable.qh);
        }

        String sizeString = getString(R.string.hx, junkGroup.selectedItems.size());
        selectedCountText.setText(sizeString);
    }
    //endregion
}
