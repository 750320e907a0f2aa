/*
 * Lists the .jpg, .jpeg and .png files directly in the shared pictures folder, sorted by path, in
 * a grid where a tap toggles a pick. Picks stay in picked until the OK button decodes each one and
 * appends it to Bimp.tempSelectBitmap, then returns RESULT_OK. Leaving any other way adds nothing.
 * Both the count shown and the cap add the photos Bimp already holds to those picked here.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellafen.utils.Bimp;
import com.pellafen.utils.ImageItem;
import com.pellafen.utils.PublicWay;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks photos from the device's pictures folder into Bimp.tempSelectBitmap, so that a post holds
 * at most PublicWay.num of them.
 */
public class AlbumActivity extends Activity {
    private final List<File> photos = new ArrayList<File>();
    private final List<File> picked = new ArrayList<File>();
    private TextView count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // listFiles() returns null when the folder is missing or unreadable, and the grid is then
        // empty.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            // Files compare by path name, so the grid order stays the same between visits.
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    photos.add(f);
                }
            }
        }
        count = (TextView) findViewById(R.id.album_count);
        GridView grid = (GridView) findViewById(R.id.album_grid);
        final PhotoAdapter adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = photos.get(position);
                // Unpicking is always allowed. A new pick needs room under PublicWay.num after
                // Bimp's photos: if num were 9 and Bimp held 7, two more could be picked.
                if (picked.contains(f)) {
                    picked.remove(f);
                } else if (Bimp.tempSelectBitmap.size() + picked.size() < PublicWay.num) {
                    picked.add(f);
                } else {
                    Toast.makeText(AlbumActivity.this, "最多選擇" + PublicWay.num + "張圖片", Toast.LENGTH_SHORT).show();
                }
                // Redraws the grid so each cell's checkbox follows picked.
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        findViewById(R.id.album_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (File f : picked) {
                    ImageItem item = new ImageItem();
                    item.setImagePath(f.getAbsolutePath());
                    item.setBitmap(decode(f, 1024));
                    Bimp.tempSelectBitmap.add(item);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        showCount();
    }

    private void showCount() {
        count.setText((Bimp.tempSelectBitmap.size() + picked.size()) + "/" + PublicWay.num);
    }

    /** The photo scaled down by powers of two until its longer side is at most size pixels. */
    private static Bitmap decode(File f, int size) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and decodes no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: a 4000 × 3000 photo with size 1024
        // goes 4000, 2000, then 1000 at inSampleSize 4, giving about 1000 × 750.
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > size) {
            o.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_album, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.album_image)).setImageBitmap(decode(photos.get(position), 240));
            CheckBox check = (CheckBox) convertView.findViewById(R.id.album_check);
            check.setChecked(picked.contains(photos.get(position)));
            // Skips the checkbox's state animation, so a recycled cell shows its new state at
            // once.
            check.jumpDrawablesToCurrentState();
            return convertView;
        }
    }
}
