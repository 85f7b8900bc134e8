/*
 * Runs a pairs game on a GridView. deal puts every promo twice into cards in random order, and up
 * records which cards face up, indexed like cards. onItemClick turns a card and compares it with
 * the first one turned: a match stays up and fills the centre icon and text, while a miss sets
 * waiting and schedules turnBack on mHandler a second later. The centre icon opens the found promo
 * and the shuffle button deals again, so first, second, waiting and found must be reset together
 * on every path.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Memory game with each promo on two cards; a found pair is shown in the centre and opens its store page.
 */
public class MemoryGameDelegate extends AbstractDelegate implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private final List<Promo> promos;
    private final List<Promo> cards = new ArrayList<Promo>();
    /**
     * Empty until deal, called in onCreate, sizes it to cards.
     */
    private boolean[] up = new boolean[0];
    /**
     * Grid positions of the turned cards in an unfinished try; -1 when there are none.
     */
    private int first = -1, second = -1;
    private boolean waiting;
    private Promo found;

    private CardAdapter adapter;
    private ImageView centerIcon;
    private TextView centerText;
    private View shuffleBtn;

    /**
     * Fires one second after a miss, turns both cards face down and lifts the waiting lock.
     */
    private final Runnable turnBack = new Runnable() {
        @Override
        public void run() {
            up[first] = false;
            up[second] = false;
            first = -1;
            second = -1;
            waiting = false;
            adapter.notifyDataSetChanged();
        }
    };

    public MemoryGameDelegate(Activity act, Settings settings, List<Promo> promos) {
        super(act, settings);
        this.promos = promos;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_memory_game";
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.MEMORY_GAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = findViewById("al_memory_game_grid");
        centerIcon = findViewById("al_memory_center_icon");
        centerText = findViewById("al_memory_center_text");
        shuffleBtn = findViewById("btn_shuffle");

        adapter = new CardAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        centerIcon.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);
        deal();
    }

    @Override
    public void onClick(View v) {
        if (v == shuffleBtn) {
            deal();
        } else if (v == centerIcon && found != null) {
            showInPlayStore(found);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while a miss is shown, and taps on a card already up, including the first
        // card of this try.
        if (waiting || up[position]) {
            return;
        }
        up[position] = true;
        if (first < 0) {
            first = position;
        } else if (cards.get(first) == cards.get(position)) {
            found = cards.get(position);
            imageFetcher.attachX2(imgUrlUtil.getImgUrl(found), centerIcon, null);
            centerText.setText(found.getName());
            first = -1;
        } else {
            second = position;
            waiting = true;
            // Until turnBack runs, waiting blocks further taps, so at most two unmatched cards are
            // up at once.
            mHandler.postDelayed(turnBack, 1000);
        }
        adapter.notifyDataSetChanged();
    }

    private void deal() {
        // Drops a pending turnBack so it cannot flip cards of the new deal using old positions.
        mHandler.removeCallbacks(turnBack);
        cards.clear();
        cards.addAll(promos);
        cards.addAll(promos);
        Collections.shuffle(cards);
        // A fresh all-false array with one slot per card: 3 promos give 6 cards.
        up = new boolean[cards.size()];
        first = -1;
        second = -1;
        waiting = false;
        found = null;
        centerIcon.setImageDrawable(null);
        centerText.setText("");
        adapter.notifyDataSetChanged();
    }

    private class CardAdapter extends ArrayAdapter<Promo> {

        CardAdapter() {
            super(act, 0, cards);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            if (cell == null) {
                cell = LayoutInflater.from(act).inflate(
                        Res.layout(act, "al_memory_game_cell"), parent, false);
            }
            ImageView front = (ImageView) cell.findViewById(Res.id(act, "al_memory_image_front"));
            View back = cell.findViewById(Res.id(act, "al_memory_image_back"));
            imageFetcher.attachX2(imgUrlUtil.getImgUrl(getItem(position)), front, null);
            front.setVisibility(up[position] ? View.VISIBLE : View.GONE);
            back.setVisibility(up[position] ? View.GONE : View.VISIBLE);
            return cell;
        }
    }
}
