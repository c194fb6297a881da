/*
 * Binds gallery thumbnails to a RecyclerView: each ThumbViewModel's image is loaded with Ion, and
 * once the load finishes the card and flair are tinted from a palette obtained through a shared
 * PaletteManager. A GIF badge is added when the matching entry of Constants.galleryImages contains
 * ".gif". The bound item is stored as the view's tag so the adapter's one click handler can pass
 * it to the listener, and add and remove edit the caller's list directly.
 */
package com.melberel.singlesite.com.melberel.singlesite.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melberel.singlesite.Constants;
import com.melberel.singlesite.R;
import com.melberel.singlesite.ThumbnailFragment;
import com.melberel.singlesite.util.OnRecyclerViewItemClickListener;
import com.melberel.singlesite.util.PaletteManager;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import java.util.List;
import java.util.Locale;

public class ThumbRecyclerAdapter extends RecyclerView.Adapter<ThumbRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference, so changes made outside add and remove need their own notify call.
     */
    private List<ThumbViewModel> items;
    private int itemLayout;
    private OnRecyclerViewItemClickListener<ThumbViewModel> itemClickListener;
    private final ThumbnailFragment mFragment;
    /**
     * The GIF badge; each holder that shows it gets its own copy, so that each tint stays its own.
     */
    private final Drawable GifFlair;
    /**
     * Shared by all holders; each request passes the image's Ion bitmap info string along with the
     * bitmap.
     */
    private PaletteManager paletteManager = new PaletteManager();

    public ThumbRecyclerAdapter(List<ThumbViewModel> data,
                                int resource, ThumbnailFragment fragment) {
        this.items = data;
        this.itemLayout = resource;
        this.mFragment = fragment;
        // Loaded from the fragment's resources at construction, so the fragment must already be
        // attached.
        this.GifFlair = this.mFragment.getResources().getDrawable(R.drawable.icon_flair_gif);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public CardView cardHolder;
        public ImageView imageFlair;

        /**
         * Card background gets the vibrant color at alpha 192 and the flair a tint at alpha 0x55;
         * a missing vibrant swatch throws and is caught, leaving the previous colors.
         */
        public void updatePalette(PaletteManager paletteManager) {
            try {
                String uri = Ion.with(image).getBitmapInfo().toString();
                Bitmap bitmap = Ion.with(image).getBitmap();
                paletteManager.getPalette(uri,
                        bitmap,
                        new PaletteManager.Callback() {
                            public void onPaletteReady(Palette palette) {
                                try {
                                    int bgColor = palette.getVibrantSwatch().getRgb();
                                    cardHolder.setCardBackgroundColor(setColorAlpha(bgColor, 192));
                                    imageFlair.setColorFilter(setColorAlpha(bgColor, 0x55));
                                } catch (Exception ignored) {
                                }
                            }
                        });
            } catch (Exception ignored) {
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            cardHolder = (CardView) itemView.findViewById(R.id.card_holder);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageFlair = (ImageView) itemView.findViewById(R.id.image_flair);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ThumbViewModel item = items.get(position);

        // Clears a recycled holder's old bitmap so it is not shown while the new image loads.
        holder.image.setImageBitmap(null);
        Ion.with(holder.image)
                .animateGif(AnimateGifMode.NO_ANIMATE)
                .fadeIn(true)
                .error(R.drawable.error_stub)
                .load(item.getImage())
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView imageView) {
                        // Runs after each load attempt, so the palette replaces the colors left
                        // from the holder's previous item whenever it succeeds.
                        holder.updatePalette(paletteManager);
                    }
                });

        holder.itemView.setTag(item);

        // Reset so a recycled holder does not keep a GIF badge from a previous item.
        holder.imageFlair.setImageDrawable(null);
        try {
            // The badge is considered only when galleryImages has at least six entries; it is
            // indexed by adapter position, so the two lists must line up, and an out-of-range
            // position is caught below.
            if (Constants.galleryImages.length >= 6) {
                // Checked case-insensitively, e.g. IMG.GIF matches.
                if (Constants.galleryImages[position].toLowerCase(Locale.US).contains(".gif")) {
                    holder.imageFlair.setImageDrawable(GifFlair.getConstantState().newDrawable().mutate());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View view) {

        if (this.itemClickListener != null) {
            ThumbViewModel item = (ThumbViewModel)view.getTag();
            this.itemClickListener.onItemClick(view, item);
        }
    }

    public void add(ThumbViewModel item, int position) {
        this.items.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(ThumbViewModel item) {
        // The item must be in the list: indexOf gives -1 otherwise, and remove(-1) throws before
        // notifyItemRemoved runs.
        int position = this.items.indexOf(item);
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<ThumbViewModel> listener)
    {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the alpha byte, e.g. 0xFF112233 with 0x55 gives 0x55112233; alpha is meant to be 0
     * to 255.
     */
    private static int setColorAlpha(int color, int alpha) {
        color &= 0x00FFFFFF;
        color |= alpha << 24;

        return color;
    }
}
