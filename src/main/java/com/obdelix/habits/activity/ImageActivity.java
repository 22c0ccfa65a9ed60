/*
 * Full-screen image viewer. It takes an array of image URLs and a starting index from the intent,
 * pages through one zoomable fragment per URL, and opens at that index.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.PhotoZoomImageViewFragment;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.view.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {

    private String[] urls;
    private int position;
    /**
     * Equal to urls.length, so the "val" extra must be present or reading its length fails.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image);

        getIntentValue();

        initViews();
    }

    private void getIntentValue(){
        urls = getIntent().getStringArrayExtra("val");
        position = getIntent().getIntExtra("position", 0);
        count = urls.length;
    }

    private void initViews(){
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_container);
        // Leaves 20 pixels between neighbouring pages.
        viewPager.setPageMargin(20);

        List<Fragment> list = new ArrayList<Fragment>();
        for(int i = 0; i < count; i++){
            // Each URL is first passed through ImageUtils.getBigImageURL, and its fragment
            // receives that result.
            list.add(PhotoZoomImageViewFragment.newInstance(ImageUtils.getBigImageURL(this, urls[i])));
        }

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                list));

        // position defaults to 0 when the extra is missing; for example, three URLs with position
        // 2 open on the last image.
        viewPager.setCurrentItem(position);
    }
}
