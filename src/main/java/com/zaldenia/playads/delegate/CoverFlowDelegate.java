/*
 * Shows the promos in a Gallery whose adapter draws each one as a square image. The title text
 * follows the selected item, and showInPlayStore opens for the selected promo from the download
 * button or a tap on that item. Gallery positions index straight into promos, which the adapter
 * also holds, so both must stay the same list.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;

import java.util.List;

/**
 * Promos' images in a horizontal gallery; the front one's name is shown and its store page opens.
 */
@SuppressWarnings("deprecation")
public class CoverFlowDelegate extends AbstractDelegate implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private final List<Promo> promos;

    private Gallery gallery;
    private TextView titleView;
    private View downloadBtn;

    public CoverFlowDelegate(Activity act, Settings settings, List<Promo> promos) {
        super(act, settings);
        this.promos = promos;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_cover_flow";
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.COVER_FLOW;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gallery = findViewById("cover_gallery");
        titleView = findViewById("game_title");
        downloadBtn = findViewById("download_btn");

        gallery.setAdapter(new CoverAdapter());
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
        downloadBtn.setOnClickListener(this);
        // With no promos the title keeps its laid-out text; otherwise it shows the first promo,
        // the one the gallery starts on.
        if (!promos.isEmpty()) {
            titleView.setText(promos.get(0).getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == downloadBtn) {
            // The range check also covers -1, which the gallery reports when nothing is selected,
            // as with an empty list.
            int pos = gallery.getSelectedItemPosition();
            if (pos >= 0 && pos < promos.size()) {
                showInPlayStore(promos.get(pos));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        titleView.setText(promos.get(position).getName());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the item already in front opens the store; a tap on a side item does
        // nothing here.
        if (position == gallery.getSelectedItemPosition()) {
            showInPlayStore(promos.get(position));
        }
    }

    private class CoverAdapter extends ArrayAdapter<Promo> {

        CoverAdapter() {
            // Resource id 0 is never inflated, because getView builds its own views.
            super(act, 0, promos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img = (ImageView) convertView;
            if (img == null) {
                // 160 dp converted to pixels: at density 2.0 the side is 320.
                int side = (int) (160 * act.getResources().getDisplayMetrics().density);
                img = new ImageView(act);
                img.setLayoutParams(new Gallery.LayoutParams(side, side));
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // A recycled view is rebound to the image of its new position.
            imageFetcher.attachX2(imgUrlUtil.getImgUrl(getItem(position)), img, null);
            return img;
        }
    }
}
