/*
 * Holds one grid cell of an image list. bind shows the cell's image through the shared ImageLoader
 * and, when more images exist than are displayed, a "+N" overlay on the last displayed cell.
 * Tapping an image downloads every URL in the full list on a new thread into
 * Bimp.tempSelectBitmap, then opens ShowGalleryActivity with the tapped position. The click
 * handler reads its list and position back from the clicked view's tag and id rather than from the
 * bind arguments.
 */
package com.pellafen.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellafen.Main;
import com.pellafen.model.ItemImage;
import com.pellafen.nicecar.R;
import com.pellafen.nicecar.ShowGalleryActivity;
import com.pellafen.utils.Bimp;
import com.pellafen.utils.ImageItem;
import com.pellafen.utils.Res;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class ViewHolder extends RecyclerView.ViewHolder {
    private final ImageView mImageView;
    private final TextView textView;

    public ViewHolder(ViewGroup parent, int viewType, List<ItemImage> item) {
        super(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_item, parent, false));
        mImageView = (ImageView) itemView.findViewById(R.id.mImageView);
        textView = (TextView) itemView.findViewById(R.id.tvCount);
    }

    public void bind(List<ItemImage> item, final int position, int mDisplay, int mTotal, final List<String> item_all) {
        // An empty path skips loading, so the view keeps whatever image it last held.
        if (!String.valueOf(item.get(position).getImagePath()).equals("")) {
            ImageLoader.getInstance().displayImage(String.valueOf(item.get(position).getImagePath()), mImageView);
        }
        // For mTotal 9 and mDisplay 4 the text is "+5", visible only at position 3, where the
        // image is dimmed to alpha 72 out of 255.
        textView.setText("+" + (mTotal - mDisplay));
        if (mTotal > mDisplay) {
            if (position == mDisplay - 1) {
                textView.setVisibility(View.VISIBLE);
                mImageView.setAlpha(72);
            } else {
                textView.setVisibility(View.INVISIBLE);
                mImageView.setAlpha(255);
            }
        } else {
            mImageView.setAlpha(255);
            textView.setVisibility(View.INVISIBLE);
        }

        // The tag and id carry the full list and the position into the click listener, which reads
        // them back from the clicked view.
        mImageView.setTag(item_all);
        mImageView.setId(position);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on the UI thread before the download thread starts, so bitmaps from an
                // earlier tap are dropped before this one fills the list.
                Bimp.tempSelectBitmap.clear();

                final List<String> tmp = (List<String>) view.getTag();
                // The list needs at least one entry; an empty first entry means there is nothing
                // to open.
                if (!tmp.get(0).equals("")) {
                    final int pos = view.getId();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Downloads run one after another. A bitmap that fails to decode
                                // is skipped, so indices can shift against the URL list. An
                                // IOException ends the loop, but the gallery still opens with what
                                // was loaded.
                                for (int i = 0; i < tmp.size(); i++) {
                                    URL url = new URL(tmp.get(i));
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                                    input.close();
                                    connection.disconnect();

                                    if (myBitmap != null) {
                                        ImageItem takePhoto = new ImageItem();
                                        takePhoto.setBitmap(myBitmap);
                                        Bimp.tempSelectBitmap.add(takePhoto);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Runs on the download thread, after the loop, through the activity
                            // held in Main.tmpavity.
                            Res.init(Main.tmpavity);
                            Intent intent = new Intent(Main.tmpavity, ShowGalleryActivity.class);
                            intent.putExtra("position", "1");
                            intent.putExtra("ID", pos);
                            Main.tmpavity.startActivity(intent);
                        }
                    };
                    thread.start();
                }
            }
        });
    }
}
