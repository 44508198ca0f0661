package midetix.com.blureditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Effect picker. Position 0 is the picture button; the remaining positions are effects whose icons
 * and count depend on the portrait flag.
 */
public class VideoEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Fixed at construction. getItemCount depends on it, so a change needs a new adapter or a
     * data-set refresh.
     */
    private boolean portrait = false;

    public VideoEffectAdapter(Context context, boolean isPortrait) {
        this.context = context;
        this.portrait = isPortrait;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_effect_row_layout, viewGroup, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImageButton button = ((EffectViewHolder)viewHolder).effectButton;
        // Position 0 gets the tag "-2" instead of a "p" or "l" tag.
        if (i == 0) {
            button.setImageResource(R.drawable.ic_action_picture);
            button.setTag("-2");
        } else {
            // Portrait and landscape lists diverge from position 11: portrait adds grunge, magic,
            // poetic, joker and girl. The shared icons then shift, so ic_effect_city is position 13
            // for portrait but 14 for landscape.
            if (i == 1) {
                button.setImageResource(R.drawable.ic_effect_drops);
            } else if (i == 2) {
                button.setImageResource(R.drawable.ic_effect_cute);
            } else if (i == 3) {
                button.setImageResource(R.drawable.ic_effect_ghost);
            } else if (i == 4) {
                button.setImageResource(R.drawable.ic_effect_trendy);
            } else if (i == 5) {
                button.setImageResource(R.drawable.ic_effect_wave);
            } else if (i == 6) {
                button.setImageResource(R.drawable.ic_effect_heart);
            } else if (i == 7) {
                button.setImageResource(R.drawable.ic_effect_love);
            } else if (i == 8) {
                button.setImageResource(R.drawable.ic_effect_urban);
            } else if (i == 9) {
                button.setImageResource(R.drawable.ic_effect_abstract);
            } else if (i == 10) {
                button.setImageResource(R.drawable.ic_effect_jeans);
            } else if (i == 11) {
                // From here through 22, every position except 16 has a different icon for each
                // orientation.
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_grunge);
                } else {
                    button.setImageResource(R.drawable.ic_effect_cat);
                }
            } else if (i == 12) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_magic);
                } else {
                    button.setImageResource(R.drawable.ic_effect_wall);
                }
            } else if (i == 13) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_city);
                } else {
                    button.setImageResource(R.drawable.ic_effect_courtain);
                }
            } else if (i == 14) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_graffiti);
                } else {
                    button.setImageResource(R.drawable.ic_effect_city);
                }
            } else if (i == 15) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_poetic);
                } else {
                    button.setImageResource(R.drawable.ic_effect_graffiti);
                }
            } else if (i == 16) {
                // Grid sits at 16 in both orientations.
                button.setImageResource(R.drawable.ic_effect_grid);
            } else if (i == 17) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_joker);
                } else {
                    button.setImageResource(R.drawable.ic_effect_live);
                }
            } else if (i == 18) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_girl);
                } else {
                    button.setImageResource(R.drawable.ic_effect_walking);
                }
            } else if (i == 19) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_walking);
                } else {
                    button.setImageResource(R.drawable.ic_effect_words);
                }
            } else if (i == 20) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_words);
                } else {
                    button.setImageResource(R.drawable.ic_effect_money);
                }
            } else if (i == 21) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_money);
                } else {
                    button.setImageResource(R.drawable.ic_effect_gears);
                }
            } else if (i == 22) {
                if (portrait) {
                    button.setImageResource(R.drawable.ic_effect_gears);
                } else {
                    button.setImageResource(R.drawable.ic_effect_balls);
                }
            } else if (i == 23) {
                // Positions 23 to 27 are reached only in portrait, because the landscape count
                // stops at 23.
                button.setImageResource(R.drawable.ic_effect_manga);
            } else if (i == 24) {
                button.setImageResource(R.drawable.ic_effect_night);
            } else if (i == 25) {
                button.setImageResource(R.drawable.ic_effect_balls);
            } else if (i == 26) {
                button.setImageResource(R.drawable.ic_effect_sparkle);
            } else if (i == 27) {
                button.setImageResource(R.drawable.ic_effect_flash);
            }

            // The tag is the orientation letter, p or l, plus the position. "p13" and "l14" both
            // show the city icon, so the number alone does not identify an effect.
            if (portrait) {
                button.setTag("p" + i);
            } else {
                button.setTag("l" + i);
            }
        }

        // A fresh listener is made on each bind; it only forwards to the adapter's context.
        button.setOnClickListener(new EffectClickListener(this));
    }

    @Override
    public int getItemCount() {
        // Portrait covers positions 0 to 27 and landscape covers 0 to 22. The icon chain above must
        // cover every position below these counts.
        if (portrait) {
            return 28;
        }
        return 23;
    }
}
