/*
 * Shows one summary card per JunkCategory2, using the category's type as the RecyclerView view
 * type to pick the layout, holder class, icon and texts. Types 1 and 2 show up to four file
 * thumbnails loaded through Glide. Types 3 to 5 show a message with the file count, and type 6
 * shows an action button only when there is something to clean. The caller sets the public items
 * and listener fields; row taps report the position and category through ItemActionListener, and
 * the action button reports only the category.
 */
package com.alsato.boost.whatsappcleaner.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.AppRequestManager;
import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.business.JunkFileScanner;
import com.alsato.boost.whatsappcleaner.model.JunkCategory2;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.alsato.boost.whatsappcleaner.ui.view.ImageFrameLayout;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class WhatsAppCleanerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final ThinkLog logger = ThinkLog.forTag(WhatsAppCleanerAdapter.class.getSimpleName());
    /**
     * May be null, which makes the list empty; the caller sets it and must notify the adapter
     * after changing it.
     */
    public List<JunkCategory2> items;
    public ItemActionListener listener;
    /**
     * Used for colors, strings and Glide requests.
     */
    private Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // Equals the category's type, so it matches the holder class that onCreateViewHolder built
        // for this row.
        int viewType = getItemViewType(position);
        JunkCategory2 category2 = items.get(position);
        List<JunkFile> files = category2.files;
        long size = category2.totalSize;
        int colorId;

        // A non-empty category gets one size color and an empty one another; the same color tints
        // the arrow.
        if (size > 0) {
            colorId = ContextCompat.getColor(activity, R.color.ke);
            viewHolder.sizeText.setTextColor(colorId);
        } else {
            colorId = ContextCompat.getColor(activity, R.color.kd);
            viewHolder.sizeText.setTextColor(colorId);
        }

        // The action item hides its arrow, so only tint it for the other types
        if (viewType != 6) {
            viewHolder.arrowIcon.setColorFilter(colorId);
        }

        viewHolder.sizeText.setText(FileSizeUtils.formatFileSize(size));
        viewHolder.summaryText.setText(JunkFileScanner.getFileTypeNameRes(category2.type));

        switch (viewType) {
            case 1: {
                ImagesViewHolder imagesViewHolder = (ImagesViewHolder) viewHolder;
                imagesViewHolder.icon.setImageResource(R.drawable.jd);
                // With files, the thumbnail strip replaces the message; with none, an empty-state
                // message is shown instead.
                if (files.size() > 0) {
                    loadThumbnails(1, files, imagesViewHolder);
                    imagesViewHolder.imagesContainer.setVisibility(View.VISIBLE);
                    imagesViewHolder.messageText.setVisibility(View.GONE);
                } else {
                    imagesViewHolder.imagesContainer.setVisibility(View.GONE);
                    imagesViewHolder.messageText.setVisibility(View.VISIBLE);
                    imagesViewHolder.messageText.setText(R.string.hc);
                }
                break;
            }

            case 2: {
                ImagesViewHolder imagesViewHolder = (ImagesViewHolder) viewHolder;
                imagesViewHolder.icon.setImageResource(R.drawable.jb);
                if (files.size() > 0) {
                    loadThumbnails(2, files, imagesViewHolder);
                    imagesViewHolder.imagesContainer.setVisibility(View.VISIBLE);
                    imagesViewHolder.messageText.setVisibility(View.GONE);
                } else {
                    imagesViewHolder.imagesContainer.setVisibility(View.GONE);
                    imagesViewHolder.messageText.setVisibility(View.VISIBLE);
                    imagesViewHolder.messageText.setText(R.string.h9);
                }
                break;
            }

            case 3: {
                MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
                messageViewHolder.icon.setImageResource(R.drawable.je);
                if (files.size() == 0) {
                    messageViewHolder.messageText.setText(activity.getString(R.string.hd));
                } else {
                    // The count is formatted into the string, and Html.fromHtml renders any markup
                    // it contains.
                    messageViewHolder.messageText.setText(Html.fromHtml(activity.getString(R.string.i6, files.size())));
                }
                messageViewHolder.divider.setVisibility(View.VISIBLE);
                break;
            }

            case 4: {
                MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
                messageViewHolder.icon.setImageResource(R.drawable.j9);
                if (files.size() == 0) {
                    messageViewHolder.messageText.setText(activity.getString(R.string.h6));
                } else {
                    messageViewHolder.messageText.setText(Html.fromHtml(activity.getString(R.string.g3, files.size())));
                }
                messageViewHolder.divider.setVisibility(View.VISIBLE);
                break;
            }

            case 5: {
                MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
                messageViewHolder.icon.setImageResource(R.drawable.ja);
                if (files.size() == 0) {
                    messageViewHolder.messageText.setText(activity.getString(R.string.h8));
                } else {
                    messageViewHolder.messageText.setText(Html.fromHtml(activity.getString(R.string.gl, files.size())));
                }
                messageViewHolder.divider.setVisibility(View.GONE);
                break;
            }

            case 6: {
                ActionViewHolder actionViewHolder = (ActionViewHolder) viewHolder;
                actionViewHolder.icon.setImageResource(R.drawable.jc);
                // Depends on the byte total, not the file count, so a category whose files total
                // zero bytes also hides the button.
                if (size > 0) {
                    actionViewHolder.actionButton.setVisibility(View.VISIBLE);
                    actionViewHolder.messageText.setText(R.string.i7);
                } else {
                    actionViewHolder.actionButton.setVisibility(View.GONE);
                    actionViewHolder.messageText.setText(R.string.he);
                }
                break;
            }
        }
    }

    public WhatsAppCleanerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the list stays empty before items is set.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only reached for positions below getItemCount, so items is non-null here.
        return items.get(position).type;
    }

    /**
     * Fills the four thumbnail slots in order, with slot n showing file n-1 and staying hidden
     * when there are fewer files. Slots are marked as images only for type 1. With six files, all
     * four slots load and the fourth shows an overlay with the count 6 - 4 = 2.
     */
    private void loadThumbnails(int type, List<JunkFile> files, ImagesViewHolder holder) {
        // A null list is treated as empty, which hides every slot.
        int size = files == null ? 0 : files.size();
        if (size > 0) {
            ((AppRequestManager) Glide.with(activity)).loadFile(files.get(0).file)
                    .centerCrop()
                    .into(holder.thumbnail1.getImageView());
            holder.thumbnail1.setVisibility(View.VISIBLE);
            holder.thumbnail1.setIsImage(type == 1);
        } else {
            holder.thumbnail1.setVisibility(View.GONE);
        }

        if (size >= 2) {
            ((AppRequestManager) Glide.with(activity)).loadFile(files.get(1).file)
                    .centerCrop()
                    .into(holder.thumbnail2.getImageView());
            holder.thumbnail2.setVisibility(View.VISIBLE);
            holder.thumbnail2.setIsImage(type == 1);
        } else {
            holder.thumbnail2.setVisibility(View.GONE);
        }

        if (size >= 3) {
            ((AppRequestManager) Glide.with(activity)).loadFile(files.get(2).file)
                    .centerCrop()
                    .into(holder.thumbnail3.getImageView());
            holder.thumbnail3.setVisibility(View.VISIBLE);
            holder.thumbnail3.setIsImage(type == 1);
        } else {
            holder.thumbnail3.setVisibility(View.GONE);
        }

        if (size >= 4) {
            ((AppRequestManager) Glide.with(activity)).loadFile(files.get(3).file)
                    .centerCrop()
                    .into(holder.thumbnail4.getImageView());
            holder.thumbnail4.setIsImage(type == 1);
            holder.thumbnail4.setVisibility(View.VISIBLE);
            if (size > 4) {
                // The last thumbnail shows how many more files there are
                ImageFrameLayout moreLayout = holder.thumbnail4;
                moreLayout.moreCountText.setVisibility(View.VISIBLE);
                moreLayout.moreOverlay.setVisibility(View.VISIBLE);
                moreLayout.moreCountText.setText(activity.getString(R.string.x5, size - 4));
            }
        } else {
            holder.thumbnail4.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Types 1 and 2 share the thumbnail layout, and types 3 to 5 as well as any unknown type
        // share the message layout. Type 6 gets the action layout.
        switch (viewType) {
            case 2:
            case 1: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fr, parent, false);
                return new ImagesViewHolder(v);
            }

            case 4:
            case 3:
            case 5: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fy, parent, false);
                return new MessageViewHolder(v);
            }

            case 6: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ft, parent, false);
                return new ActionViewHolder(v);
            }

            default: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fy, parent, false);
                return new MessageViewHolder(v);
            }
        }
    }

    /**
     * Base for every card holder: finds the shared icon, summary, size and arrow views and sends a
     * tap on the whole row to the listener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView summaryText;
        TextView sizeText;
        ImageView arrowIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.k9);
            summaryText = itemView.findViewById(R.id.a21);
            sizeText = itemView.findViewById(R.id.a1g);
            arrowIcon = itemView.findViewById(R.id.j1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the current position at click time, so the reported category follows the row
            // even after items shift.
            int pos = getAdapterPosition();
            if (listener != null) {
                listener.onItemClick(pos, items.get(pos));
            }
        }
    }

    /**
     * Reuses the message layout fields and adds a button; its arrow is hidden, which is why
     * onBindViewHolder skips tinting it for type 6.
     */
    final class ActionViewHolder extends MessageViewHolder {
        Button actionButton;

        ActionViewHolder(View itemView) {
            super(itemView);
            arrowIcon.setVisibility(View.GONE);
            actionButton = itemView.findViewById(R.id.c5);
            actionButton.setOnClickListener((view) -> onButtonClick(view));
        }

        private void onButtonClick(View view) {
            if (listener != null) {
                // Reports only the category, not its position.
                listener.onActionClick(items.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Thumbnail layout holder; thumbnails holds the same four frames in slot order.
     */
    final class ImagesViewHolder extends MessageViewHolder {
        View imagesContainer;
        ImageFrameLayout thumbnail1;
        ImageFrameLayout thumbnail2;
        ImageFrameLayout thumbnail3;
        ImageFrameLayout thumbnail4;

        List<ImageFrameLayout> thumbnails;

        ImagesViewHolder(View itemView) {
            super(itemView);
            imagesContainer = itemView.findViewById(R.id.a3d);
            thumbnail1 = itemView.findViewById(R.id.hb);
            thumbnail2 = itemView.findViewById(R.id.hc);
            thumbnail3 = itemView.findViewById(R.id.hd);
            thumbnail4 = itemView.findViewById(R.id.he);

            thumbnails = new ArrayList<>(4);
            thumbnails.add(thumbnail1);
            thumbnails.add(thumbnail2);
            thumbnails.add(thumbnail3);
            thumbnails.add(thumbnail4);
        }
    }

    /**
     * ImagesViewHolder and ActionViewHolder extend this and use messageText, so their layouts
     * provide that view as well.
     */
    class MessageViewHolder extends ItemViewHolder {
        TextView messageText;
        View divider;

        MessageViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.yx);
            divider = itemView.findViewById(R.id.a3g);
        }
    }

    /**
     * Implemented by the screen hosting the list; both methods receive the bound JunkCategory2.
     */
    public interface ItemActionListener {
        void onItemClick(int position, JunkCategory2 category2);
        void onActionClick(JunkCategory2 category2);
    }
}
