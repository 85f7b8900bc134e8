/*
 * A three-slot machine over the promo list. Each spin sets a random promo on every slot as its tag
 * and image, and won is true when all three tags are the same object. The info bar text follows
 * won. The slots open showInPlayStore for their tag only while the last spin won.
 */
package com.zaldenia.playads.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.Res;

import java.util.List;
import java.util.Random;

/**
 * Three slots filled with random promos per spin; three alike win, and a slot then opens its promo's store page.
 */
public class SlotMachineDelegate extends AbstractDelegate implements View.OnClickListener {

    private final List<Promo> promos;
    private Random random = new Random();

    private ImageView[] slots;
    private View spinBtn;
    private TextView infoBar;
    private boolean won;

    public SlotMachineDelegate(Activity act, Settings settings, List<Promo> promos) {
        super(act, settings);
        this.promos = promos;
    }

    @Override
    protected String getContentViewLayoutName() {
        return "al_activity_slot_machine";
    }

    @Override
    protected PlayAdsType getType() {
        return PlayAdsType.SLOT_MACHINE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slots = new ImageView[] {
                findViewById("slot_1"), findViewById("slot_2"), findViewById("slot_3") };
        spinBtn = findViewById("shape_slots_button");
        infoBar = findViewById("slots_info_bar");

        spinBtn.setOnClickListener(this);
        for (ImageView slot : slots) {
            slot.setOnClickListener(this);
        }
        infoBar.setText(act.getString(Res.string(act, "al_slots_spin_to_win")));
    }

    @Override
    public void onClick(View v) {
        if (v == spinBtn) {
            spin();
        } else if (won && v.getTag() instanceof Promo) {
            showInPlayStore((Promo) v.getTag());
        }
    }

    private void spin() {
        // With no promos nextInt would throw, so the spin is skipped and the slots keep their
        // state.
        if (promos.isEmpty()) {
            return;
        }
        for (ImageView slot : slots) {
            Promo promo = promos.get(random.nextInt(promos.size()));
            slot.setTag(promo);
            imageFetcher.attachX2(imgUrlUtil.getImgUrl(promo), slot, null);
        }
        // Identity is enough because all tags come from the same list. With 4 promos a spin wins 4
        // times in 64, or 1 in 16.
        won = slots[0].getTag() == slots[1].getTag() && slots[1].getTag() == slots[2].getTag();
        String text = won ? "al_you_win" : "al_slots_spin_to_win";
        infoBar.setText(act.getString(Res.string(act, text)));
    }
}
