/*
 * Binds MainViewModel cards, each with an HTML caption and a remote image loaded through Ion, into
 * a RecyclerView. Card colors follow Constants.themeColor: the exact names White and Black set
 * fixed colors during binding, while names containing "Color" tint each card from a Palette
 * generated from its loaded bitmap after the load finishes. The bound item is stored as the row
 * view's tag so the adapter's one click handler can pass it to the registered listener. add and
 * remove edit the list given to the constructor directly and send the matching change
 * notification.
 */
package com.melberel.singlesite.com.melberel.singlesite.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberel.singlesite.Constants;
import com.melberel.singlesite.MainActivity;
import com.melberel.singlesite.MainFragment;
import com.melberel.singlesite.R;
import com.melberel.singlesite.util.OnRecyclerViewItemClickListener;
import com.melberel.singlesite.util.PaletteManager;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

import java.util.List;

public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference, so changes made by the caller outside add and remove need their own
     * notify call.
     */
    private List<MainViewModel> items;
    private int itemLayout;
    private OnRecyclerViewItemClickListener<MainViewModel> itemClickListener;
    private final MainFragment mFragment;
    private final Context mContext;
    private int prevPosition = -1;
    private PaletteManager paletteManager = new PaletteManager();

    public MainRecyclerAdapter(Context context, List<MainViewModel> data,
                               int resource, MainFragment fragment) {
        this.mContext = context;
        this.items = data;
        this.itemLayout = resource;
        this.mFragment = fragment;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageView image;
        CardView cardHolder;
        RelativeLayout textLayout;
        ImageView imageFlair;

        /**
         * Passes Ion's bitmap info string for this image together with the bitmap to the
         * PaletteManager; when the palette arrives the card gets the vibrant color at alpha 192
         * and the flair a tint at alpha 0x55.
         */
        public void updatePalette(PaletteManager paletteManager) {
            try {
                // Reads what Ion currently holds for this ImageView, so this only makes sense
                // after a load has finished; any failure here ends the update silently in the
                // outer catch.
                String uri = Ion.with(image).getBitmapInfo().toString();
                Bitmap bitmap = Ion.with(image).getBitmap();
                paletteManager.getPalette(uri,
                        bitmap,
                        new PaletteManager.Callback() {
                            public void onPaletteReady(Palette palette) {
                                try {
                                    // getVibrantSwatch returns null when the palette has no
                                    // vibrant color; the exception that follows is caught, leaving
                                    // the card's previous colors.
                                    Palette.Swatch swatch = palette.getVibrantSwatch();
                                    int bgColor = swatch.getRgb();
                                    cardHolder.setCardBackgroundColor(setColorAlpha(bgColor, 192));
                                    text.setTextColor(swatch.getTitleTextColor());
                                    imageFlair.setColorFilter(setColorAlpha(bgColor, 0x55));
                                } catch (Exception ignored) {
                                }
                            }
                        });
            } catch (Exception ignored) {
            }
        }

        public void updatePalette() {
            try {
                Bitmap bitmap = Ion.with(image).getBitmap();
                // Generates the palette asynchronously straight from the bitmap, without going
                // through a PaletteManager.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette p) {
                        try {
                            Palette.Swatch swatch;
                            // A theme name containing "Muted" selects the muted family, otherwise
                            // vibrant; "Light" is tested before "Dark", so a name with both picks
                            // the light swatch, e.g. one with Muted and Dark but not Light gives
                            // getDarkMutedSwatch.
                            if (Constants.themeColor.contains("Muted")) {
                                // Muted
                                if (Constants.themeColor.contains("Light")) {
                                    // Muted Light
                                    swatch = p.getLightMutedSwatch();
                                } else if (Constants.themeColor.contains("Dark")) {
                                    // Muted Dark
                                    swatch = p.getDarkMutedSwatch();
                                } else {
                                    // Muted
                                    swatch = p.getMutedSwatch();
                                }
                            } else {
                                // Vibrant
                                if (Constants.themeColor.contains("Light")) {
                                    // Vibrant Light
                                    swatch = p.getLightVibrantSwatch();
                                } else if (Constants.themeColor.contains("Dark")) {
                                    // Vibrant Dark
                                    swatch = p.getDarkVibrantSwatch();
                                } else {
                                    // Vibrant
                                    swatch = p.getVibrantSwatch();
                                }
                            }

                            // A null swatch throws here and is swallowed; unlike the other
                            // overload, the card background is the fully opaque swatch color, and
                            // only the flair gets alpha 0x55.
                            int bgColor = swatch.getRgb();
                            cardHolder.setCardBackgroundColor(bgColor);
                            text.setTextColor(swatch.getTitleTextColor());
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
            text = (TextView) itemView.findViewById(R.id.text);
            imageFlair = (ImageView) itemView.findViewById(R.id.image_flair);
            textLayout = (RelativeLayout) itemView.findViewById(R.id.text_layout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the item layout's own layout params
        // apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // The adapter itself handles clicks for every row, reading the bound item from the view's
        // tag.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (Constants.DEBUG)
            Log.i(MainActivity.APP_NAME, "MainRecycler BindView pos: " + position);

        MainViewModel item = items.get(position);
        holder.text.setText(Html.fromHtml(item.getText()));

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
                        // Only theme names containing "Color" use palette tinting; for White and
                        // Black the fixed colors set below stay.
                        if (Constants.themeColor.contains("Color")) {
                            // Colored background enables use of new palette
                            holder.updatePalette();
                        }
                    }
                });

        // The tag is what onClick hands to the listener.
        holder.itemView.setTag(item);

        // Clears any image a previous bind left on the flair.
        holder.imageFlair.setImageDrawable(null);
        // Exact matches only; any other theme leaves the card and text colors as the palette
        // callback or an earlier bind set them.
        switch (Constants.themeColor) {
            case "White":
                holder.cardHolder.setCardBackgroundColor(mContext.getResources().getColor(
                        R.color.background_material_light));
                holder.text.setTextColor(mContext.getResources().getColor(
                        R.color.black_eighty_seven));
                break;
            case "Black":
                holder.cardHolder.setCardBackgroundColor(mContext.getResources().getColor(
                        R.color.background_material_dark));
                holder.text.setTextColor(mContext.getResources().getColor(
                        R.color.background_material_light));
                break;
        }

        prevPosition = position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View view) {

        // Clicks that arrive before a listener is set are ignored.
        if (this.itemClickListener != null) {
            MainViewModel item = (MainViewModel)view.getTag();
            this.itemClickListener.onItemClick(view, item);
        }
    }

    public void add(MainViewModel item, int position) {
        // position must be between 0 and the list size, or List.add throws
        // IndexOutOfBoundsException before any notification.
        this.items.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(MainViewModel item) {
        // The item must be in the list: indexOf gives -1 otherwise, and remove(-1) throws
        // IndexOutOfBoundsException before notifyItemRemoved runs.
        int position = this.items.indexOf(item);
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<MainViewModel> listener)
    {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the top alpha byte of an ARGB color, e.g. 0xFF336699 with alpha 192 (0xC0) gives
     * 0xC0336699; alpha is meant to be 0 to 255, as higher bits shift out of the int.
     */
    private static int setColorAlpha(int color, int alpha) {
        color &= 0x00FFFFFF;
        color |= alpha << 24;

        return color;
    }
}
