/*
 * Pages through Bimp.tempSelectBitmap with one ImageView per page and keeps a "current/total"
 * label in step with the selected page. The delete button drops the photo on screen from Bimp and
 * closes, so the screen that opened this one sees the shorter list when it resumes. editable()
 * decides whether that button shows.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellafen.utils.Bimp;

/**
 * Shows the photos of Bimp.tempSelectBitmap full screen, starting at the one at extra "ID"; the
 * post form's photos can be dropped from here.
 */
public class GalleryActivity extends Activity {
    private TextView count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        count = (TextView) findViewById(R.id.gallery_count);
        final ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return Bimp.tempSelectBitmap.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so identity is
                // the whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        // Photos that failed to download are left out, so the index may have moved past the end.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("ID", 0), Bimp.tempSelectBitmap.size() - 1));
        // Clamps the start page: ID 5 with 3 photos gives min(5, 2) = 2. With no photos min gives
        // -1, which max lifts to 0. Passing false jumps there without scrolling.
        pager.setCurrentItem(position, false);
        showCount(position);
        View delete = findViewById(R.id.gallery_delete);
        delete.setVisibility(editable() ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the empty list, which has no current photo to remove.
                if (!Bimp.tempSelectBitmap.isEmpty()) {
                    Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
                }
                // The pager is not told of the removal because this screen closes at once.
                finish();
            }
        });
    }

    /** Whether the photos shown are the post form's, which may be dropped. */
    protected boolean editable() {
        return true;
    }

    private void showCount(int position) {
        // Pages count from 0 and the label from 1, so page 0 of 4 reads 1/4.
        count.setText(Bimp.tempSelectBitmap.isEmpty() ? "0/0" : (position + 1) + "/" + Bimp.tempSelectBitmap.size());
    }
}
