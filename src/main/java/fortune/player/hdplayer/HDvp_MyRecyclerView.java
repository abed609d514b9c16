/*
 * Slows vertical flings to 90% of the requested velocity and leaves horizontal velocity unchanged.
 */
package fortune.player.hdplayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HDvp_MyRecyclerView extends RecyclerView {


    Context appContext;

    public HDvp_MyRecyclerView(Context context) {
        super(context);
        appContext = context;
    }

    public HDvp_MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HDvp_MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean fling(int velocityX, int velocityY) {
        //Decrease by 10%
        double v = velocityY * 0.90;
        // The cast truncates toward zero: 5000 becomes 4500, and 1001 becomes 900.9 and then 900.
        return super.fling(velocityX, (int) v);
    }

}
