package fortune.player.hdplayer;

import android.content.Context;
import android.support.v7.widget.az;
import android.util.AttributeSet;

/**
 * appContext is set only by the one-argument constructor. It stays null when the view is inflated
 * from layout XML.
 */
public class HDvp_MyRecyclerView extends az {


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
    public boolean b(int velocityX, int velocityY) {
        //Decrease by 10%
        double v = velocityY * 0.90;
        return super.b(velocityX, (int) v);
    }

}
