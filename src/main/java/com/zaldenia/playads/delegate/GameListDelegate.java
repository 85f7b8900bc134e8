/*
 * Fills a ListView with one row per promo. The adapter inflates al_row_game, binds the image and
 * name, and wires the row's download button to showInPlayStore for that promo. Views are looked up
 * by name through Res each time a row is bound.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.Res;

import java.util.List;

/**
 * A list with one row per promo: image, name and a download button to its store page.
 */
public class GameListDelegate extends AbstractDelegate {

    private final List<Promo> promos;

    public GameListDelegate(Activity act, Settings settings, List<Promo> promos) {
        super(act, settings);
        this.promos = promos;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_game_list";
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.GAME_LIST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = findViewById("list");
        list.setAdapter(new GameAdapter());
    }

    private class GameAdapter extends ArrayAdapter<Promo> {

        GameAdapter() {
            super(act, 0, promos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // Rows are recycled, so everything below is set on every bind, not only when the
                // row is new.
                row = LayoutInflater.from(act).inflate(Res.layout(act, "al_row_game"), parent, false);
            }
            final Promo promo = getItem(position);
            ImageView image = (ImageView) row.findViewById(Res.id(act, "row_game_image"));
            TextView name = (TextView) row.findViewById(Res.id(act, "row_game_name"));
            View download = row.findViewById(Res.id(act, "row_game_download"));

            imageFetcher.attachX2(imgUrlUtil.getImgUrl(promo), image, null);
            name.setText(promo.getName());
            // A new listener is set on each bind, so a reused row's button opens the promo now
            // shown, not the one the row held before.
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInPlayStore(promo);
                }
            });
            return row;
        }
    }
}
