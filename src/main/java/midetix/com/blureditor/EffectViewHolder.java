/*
 * Row holder for the effect list that looks up the row's btn_effect ImageButton once, so binding
 * can reuse it.
 */
package midetix.com.blureditor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

public class EffectViewHolder extends RecyclerView.ViewHolder {
    public ImageButton effectButton;

    public EffectViewHolder(View view) {
        super(view);
        this.effectButton = (ImageButton)view.findViewById(R.id.btn_effect);
    }
}
